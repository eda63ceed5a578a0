package BelraNia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The cache database, reached over JDBC by a driver class and a URL. Tables are written with
 * double-quoted names, so their case is kept.
 */
public class CacheDatabase {
    private final String driverClass;
    private final String url;
    private final Object lock = new Object();
    private Connection connection;

    public CacheDatabase(String driverClass, String url) {
        this.driverClass = driverClass;
        this.url = url;
    }

    /** The open connection; opened (loading the driver class, when one is named) on first use. */
    public Connection getConnection() throws Exception {
        if (this.connection == null || this.connection.isClosed()) {
            if (this.driverClass != null && this.driverClass.length() > 0) {
                Class.forName(this.driverClass);
            }
            this.connection = DriverManager.getConnection(this.url);
        }
        return this.connection;
    }

    /** The object that work on this database synchronizes on. */
    public Object getLock() {
        return this.lock;
    }

    public void shutdown() throws Exception {
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    public static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** [catalog.][schema.]name, each part double-quoted. */
    public String formatTable(TableReference table) {
        StringBuilder sb = new StringBuilder();
        if (table.getCatalog() != null) {
            sb.append(quoteIdentifier(table.getCatalog())).append('.');
        }
        if (table.getSchema() != null) {
            sb.append(quoteIdentifier(table.getSchema())).append('.');
        }
        return sb.append(quoteIdentifier(table.getName())).toString();
    }

    public int executeUpdate(String sql) throws Exception {
        Statement st = getConnection().createStatement();
        try {
            return st.executeUpdate(sql);
        } finally {
            st.close();
        }
    }

    public PreparedStatement prepareStatement(String sql) throws Exception {
        return getConnection().prepareStatement(sql);
    }

    /**
     * The columns of the table in their order, with the primary key columns flagged; an empty
     * array when the table does not exist.
     */
    public TableInfo[] getColumns(String catalog, String schema, String table) throws Exception {
        DatabaseMetaData meta = getConnection().getMetaData();
        String esc = meta.getSearchStringEscape();
        String pattern = escapePattern(table, esc);
        String schemaPattern = schema == null ? null : escapePattern(schema, esc);
        Set<String> keys = new HashSet<String>();
        ResultSet pk = meta.getPrimaryKeys(catalog, schema, table);
        try {
            while (pk.next()) {
                keys.add(pk.getString("COLUMN_NAME"));
            }
        } finally {
            pk.close();
        }
        List<TableInfo> columns = new ArrayList<TableInfo>();
        ResultSet rs = meta.getColumns(catalog, schemaPattern, pattern, "%");
        try {
            while (rs.next()) {
                String name = rs.getString("COLUMN_NAME");
                int size = rs.getInt("COLUMN_SIZE");
                columns.add(new TableInfo(rs.getInt("ORDINAL_POSITION"), rs.getInt("DATA_TYPE"), rs.getString("TABLE_CAT"),
                        rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), rs.getString("TABLE_NAME"), name, name,
                        rs.getString("TYPE_NAME"), 0, size, size, rs.getInt("DECIMAL_DIGITS"), rs.getString("COLUMN_DEF"),
                        "YES".equals(rs.getString("IS_AUTOINCREMENT")), false, false,
                        rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, false, keys.contains(name), false,
                        rs.getString("REMARKS"), null));
            }
        } finally {
            rs.close();
        }
        return columns.toArray(new TableInfo[columns.size()]);
    }

    private static String escapePattern(String name, String esc) {
        if (esc == null || esc.length() == 0) {
            return name;
        }
        return name.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
    }

    /**
     * Creates the target table with the columns of the source and no rows, dropping a target left
     * over from before when dropExisting is set; returns the table created.
     */
    public TableReference createTableLike(TableReference source, TableReference target, boolean dropExisting)
            throws Exception {
        if (dropExisting && getColumns(target.getCatalog(), target.getSchema(), target.getName()).length > 0) {
            executeUpdate("DROP TABLE " + formatTable(target));
        }
        executeUpdate("CREATE TABLE " + formatTable(target) + " AS SELECT * FROM " + formatTable(source)
                + " WITH NO DATA");
        return target;
    }

    /**
     * Merges the rows of the source table into the target: rows whose primary key is in the target
     * are updated, the others inserted. A target without a primary key takes every row as new.
     */
    public void mergeInto(TableReference source, TableReference target) throws Exception {
        TableInfo[] columns = getColumns(target.getCatalog(), target.getSchema(), target.getName());
        StringBuilder on = new StringBuilder();
        StringBuilder set = new StringBuilder();
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (TableInfo c : columns) {
            String q = quoteIdentifier(c.getName());
            if (c.isKey()) {
                on.append(on.length() > 0 ? " AND " : "").append("T.").append(q).append(" = S.").append(q);
            } else {
                set.append(set.length() > 0 ? ", " : "").append(q).append(" = S.").append(q);
            }
            names.append(names.length() > 0 ? ", " : "").append(q);
            values.append(values.length() > 0 ? ", " : "").append("S.").append(q);
        }
        if (on.length() == 0) {
            executeUpdate("INSERT INTO " + formatTable(target) + " (" + names + ") SELECT " + names + " FROM "
                    + formatTable(source));
            return;
        }
        StringBuilder sql = new StringBuilder("MERGE INTO ").append(formatTable(target)).append(" T USING ")
                .append(formatTable(source)).append(" S ON ").append(on);
        if (set.length() > 0) {
            sql.append(" WHEN MATCHED THEN UPDATE SET ").append(set);
        }
        sql.append(" WHEN NOT MATCHED THEN INSERT (").append(names).append(") VALUES (").append(values).append(')');
        executeUpdate(sql.toString());
    }

    /** INSERT INTO table VALUES (?, ...), one marker for each parameter column of the builder. */
    public String render(SqlBuilder builder) {
        StringBuilder sb = new StringBuilder("INSERT INTO ").append(formatTable(builder.getTable())).append(" VALUES (");
        for (int i = 0; i < builder.getColumns().size(); i++) {
            sb.append(i > 0 ? ", ?" : "?");
        }
        return sb.append(')').toString();
    }

    public void begin() throws Exception {
        getConnection().setAutoCommit(false);
    }

    public void commit() throws Exception {
        getConnection().commit();
    }

    public void rollback() throws Exception {
        getConnection().rollback();
    }

    private final CacheSettings settings = new CacheSettings();
    private ConnectionLog logger;

    public CacheSettings getSettings() {
        return this.settings;
    }

    public void setLogger(ConnectionLog logger) {
        this.logger = logger;
    }

    public void log(int level, String pattern, String[] args) {
        if (this.logger != null) {
            this.logger.log(level, "", pattern, args);
        }
    }

    /**
     * Runs the statement of the query with the parameters bound in order; returns its rows (at most
     * maxRows when above 0), or null when the statement gives none.
     */
    public ResultSetWrapper executeQuery(RowQuery query, QueryParams params, int maxRows) throws Exception {
        PreparedStatement st = prepareStatement(query.getSqlText().getSql());
        try {
            st.setMaxRows(maxRows);
            for (int i = 0; params != null && i < params.size(); i++) {
                st.setObject(i + 1, params.get(i).getValue());
            }
            if (!st.execute()) {
                return null;
            }
            ResultSet rs = st.getResultSet();
            try {
                java.sql.ResultSetMetaData meta = rs.getMetaData();
                TableInfo[] columns = new TableInfo[meta.getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = new TableInfo(meta.getColumnLabel(i + 1), meta.getColumnType(i + 1), meta.getPrecision(i + 1));
                }
                RowCursor2 cursor = new RowCursor2(columns);
                while (rs.next()) {
                    java.util.Vector<Object> row = new java.util.Vector<Object>();
                    for (int i = 0; i < columns.length; i++) {
                        row.add(rs.getObject(i + 1));
                    }
                    cursor.addRow(row);
                }
                return cursor;
            } finally {
                rs.close();
            }
        } finally {
            st.close();
        }
    }
}
