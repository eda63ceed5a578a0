package BelraNia;

/**
 * Backup for a table that is emptied: its rows are copied into the backup table, and copied back
 * on restore.
 */
class TruncateTableBackup extends TableBackup {
    public TruncateTableBackup(CacheDatabase connection, ConnectionLog logger) {
        super(connection, logger);
    }

    @Override
    public void backup(TableName table) throws Exception {
        discard(table);
        TableName copy = backupOf(table);
        this.connection.createTableLike(table, copy, false);
        this.connection.executeUpdate("INSERT INTO " + this.connection.formatTable(copy) + " SELECT * FROM "
                + this.connection.formatTable(table));
    }

    @Override
    public void restore(TableName table) throws Exception {
        TableName copy = backupOf(table);
        if (!exists(copy)) {
            return;
        }
        CacheSchemaUtil.truncateTable(this.connection, table);
        this.connection.executeUpdate("INSERT INTO " + this.connection.formatTable(table) + " SELECT * FROM "
                + this.connection.formatTable(copy));
        CacheSchemaUtil.dropTable(this.connection, copy);
    }
}
