package BelraNia;

/**
 * A value kept in a KeyedTable under a table's schema and name. Its content belongs to the code
 * that stores it; KeyedTable only files and finds it.
 */
public class CacheValue {
}
