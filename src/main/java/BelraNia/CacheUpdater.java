package BelraNia;

/**
 * Writes the rows of a reader into a cache table, bringing the table's schema in line first as
 * the options say.
 */
public interface CacheUpdater {
    SyncResult update(ResultSetWrapper rs, TableName table, CacheOptions syncOptions) throws Exception;
}
