package BelraNia;

/**
 * Keeps a copy of a cache table while it is rebuilt, to put back when the rebuild fails.
 */
abstract class TableBackup {
    protected CacheDatabase connection;
    protected ConnectionLog logger;

    protected TableBackup(CacheDatabase connection, ConnectionLog logger) {
        this.connection = connection;
        this.logger = logger;
    }

    /** The table the copy is kept in: the name with "_backup" added, in the same schema. */
    protected TableName backupOf(TableReference table) {
        return new TableName(table.getCatalog(), table.getSchema(), table.getName() + "_backup");
    }

    protected boolean exists(TableReference table) throws Exception {
        return this.connection.getColumns(table.getCatalog(), table.getSchema(), table.getName()).length > 0;
    }

    public abstract void backup(TableName table) throws Exception;

    public abstract void restore(TableName table) throws Exception;

    /** Drops the copy. */
    public void discard(TableName table) throws Exception {
        TableName copy = backupOf(table);
        if (exists(copy)) {
            CacheSchemaUtil.dropTable(this.connection, copy);
        }
    }
}
