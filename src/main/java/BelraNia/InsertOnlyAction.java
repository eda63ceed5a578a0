package BelraNia;

import java.sql.PreparedStatement;

/**
 * Inserts every row of the reader straight into the table, naming the reader's columns.
 */
class InsertOnlyAction extends TableMergerBase {
    public InsertOnlyAction(CacheDatabase session, ConnectionLog logger) {
        super(session, logger);
    }

    @Override
    public SyncResult transferRows(ResultSetWrapper reader, TableReference destinationTableRef, TableInfo[] columns,
            CacheOptions options) throws Exception {
        PreparedStatement statement = prepareInsert(destinationTableRef, reader.getColumns());
        try {
            return insertRows(statement, reader, columns, options);
        } finally {
            statement.close();
        }
    }

    @Override
    protected String buildInsertSql(TableReference destinationTable, TableInfo[] columns) throws Exception {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            names.append(i > 0 ? ", " : "").append(CacheDatabase.quoteIdentifier(columns[i].getName()));
            marks.append(i > 0 ? ", ?" : "?");
        }
        return "INSERT INTO " + this.session.formatTable(destinationTable) + " (" + names + ") VALUES (" + marks + ")";
    }
}
