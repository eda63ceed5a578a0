package BelraNia;

/**
 * The rows handed to the cache: the column descriptors, then one row after another, each value
 * read by its position (0-based) in the columns.
 */
public interface CacheRowReader {
    TableInfo[] getColumns() throws Exception;

    boolean next() throws Exception;

    Object getValue(int index) throws Exception;

    void close() throws Exception;
}
