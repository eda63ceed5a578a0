package BelraNia;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Base of the actions that transfer the rows of a reader into a table through a prepared INSERT,
 * in batches.
 */
abstract class TableMergerBase extends CacheAction {
    protected CacheDatabase session;
    protected ConnectionLog logger;

    protected TableMergerBase(CacheDatabase session, ConnectionLog logger) {
        this.session = session;
        this.logger = logger;
    }

    @Override
    public SyncResult execute(ResultSetWrapper rs, TableName table, TableInfo[] columns, CacheOptions options)
            throws Exception {
        return transferRows(rs, table, columns, options);
    }

    public abstract SyncResult transferRows(ResultSetWrapper reader, TableReference destinationTableRef,
            TableInfo[] columns, CacheOptions options) throws Exception;

    /** The INSERT with one parameter for each of the columns. */
    protected abstract String buildInsertSql(TableReference destinationTable, TableInfo[] columns) throws Exception;

    protected PreparedStatement prepareInsert(TableReference table, TableInfo[] columns) throws Exception {
        return this.session.prepareStatement(buildInsertSql(table, columns));
    }

    /**
     * Binds each row of the reader to the statement, value i to parameter i + 1, and runs the rows
     * in batches of options.batchSize (all in one batch when it is not positive). A null value is
     * bound as a null of the column's type.
     */
    protected SyncResult insertRows(PreparedStatement statement, ResultSetWrapper reader, TableInfo[] columns,
            CacheOptions options) throws Exception {
        TableInfo[] source = reader.getColumns();
        SyncResult result = new SyncResult();
        int pending = 0;
        while (reader.next()) {
            for (int i = 0; i < source.length; i++) {
                Object value = reader.getValue(i);
                if (value == null) {
                    int n = CacheSchemaUtil.indexOfColumn(columns, source[i].getName(), true);
                    statement.setNull(i + 1, n < 0 ? source[i].getType() : columns[n].getType());
                } else {
                    statement.setObject(i + 1, value);
                }
            }
            statement.addBatch();
            pending++;
            result.rowCount++;
            if (options.batchSize > 0 && pending >= options.batchSize) {
                statement.executeBatch();
                pending = 0;
            }
        }
        if (pending > 0) {
            statement.executeBatch();
        }
        return result;
    }

    /** Turns auto-commit off; returns whether it was on. */
    protected boolean disableAutoCommit() throws Exception {
        Connection con = this.session.getConnection();
        boolean previous = con.getAutoCommit();
        if (previous) {
            con.setAutoCommit(false);
        }
        return previous;
    }

    protected void restoreAutoCommit() throws Exception {
        this.session.getConnection().setAutoCommit(true);
    }
}
