package BelraNia;

/**
 * Backup for a table that is dropped and created again: the table is moved aside under the
 * backup name, and moved back on restore.
 */
class DropTableBackup extends TableBackup {
    public DropTableBackup(CacheDatabase connection, ConnectionLog logger) {
        super(connection, logger);
    }

    @Override
    public void backup(TableName table) throws Exception {
        discard(table);
        this.connection.executeUpdate("RENAME TABLE " + this.connection.formatTable(table) + " TO "
                + CacheDatabase.quoteIdentifier(backupOf(table).getName()));
    }

    @Override
    public void restore(TableName table) throws Exception {
        TableName copy = backupOf(table);
        if (!exists(copy)) {
            return;
        }
        if (exists(table)) {
            CacheSchemaUtil.dropTable(this.connection, table);
        }
        this.connection.executeUpdate("RENAME TABLE " + this.connection.formatTable(copy) + " TO "
                + CacheDatabase.quoteIdentifier(table.getName()));
    }
}
