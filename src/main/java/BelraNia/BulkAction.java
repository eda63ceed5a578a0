package BelraNia;

/**
 * Inserts the rows in large batches: a negative batch size becomes batchCount batches of 500 rows.
 */
class BulkAction extends InsertOnlyAction {
    public BulkAction(CacheDatabase session, ConnectionLog logger) {
        super(session, logger);
    }

    @Override
    public SyncResult transferRows(ResultSetWrapper reader, TableReference destinationTableRef, TableInfo[] columns,
            CacheOptions options) throws Exception {
        CacheOptions bulk = options.clone();
        if (bulk.batchSize < 0) {
            bulk.batchSize = bulk.batchCount * 500;
        }
        return super.transferRows(reader, destinationTableRef, columns, bulk);
    }
}
