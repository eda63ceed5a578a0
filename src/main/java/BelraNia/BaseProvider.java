package BelraNia;

/**
 * Marks the classes that make up a data provider (the operations its scripts call).
 */
public interface BaseProvider {
}
