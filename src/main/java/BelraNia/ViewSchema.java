package BelraNia;

/**
 * The schema of a view, as a SchemaResolver resolves it by name.
 */
public interface ViewSchema {
}
