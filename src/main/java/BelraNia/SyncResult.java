package BelraNia;

/**
 * The outcome of writing rows into a cache table: the count of rows written.
 */
public class SyncResult {
    public int rowCount;
}
