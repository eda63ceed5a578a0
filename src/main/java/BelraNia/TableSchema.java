package BelraNia;

/**
 * The schema of a table, as a SchemaResolver resolves it by name.
 */
public interface TableSchema {
}
