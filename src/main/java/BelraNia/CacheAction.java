package BelraNia;

/**
 * One way of writing rows into a cache table (merge through a temporary table, upsert, insert
 * only, direct, bulk), run by the updater that prepared the table.
 */
public abstract class CacheAction {
    protected CacheUpdater updater;

    public void setUpdater(CacheUpdater updater) {
        this.updater = updater;
    }

    public abstract SyncResult execute(ResultSetWrapper rs, TableName table, TableInfo[] columns, CacheOptions options)
            throws Exception;
}
