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

    /** A cache database of the kind given, with its settings and the schema its tables go in (null for the default). */
    public CacheDatabase(String driverClass, String url, CacheDbType dbType, CacheSettings settings, String schema) {
        this(driverClass, url);
        this.dbType = dbType;
        if (settings != null) {
            this.settings = settings;
        }
        this.schema = JsonUtil.isNullOrEmpty(schema) ? null : schema;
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

    private CacheSettings settings = new CacheSettings();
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
     * Runs the statement of the query, written for the cache database (CacheSqlText), with the
     * parameters bound: a named marker (@name) takes the parameter of that name, a ? marker the next
     * parameter in order. Returns its rows (at most maxRows when above 0), or null when the statement
     * gives none.
     */
    public ResultSetWrapper executeQuery(RowQuery query, QueryParams params, int maxRows) throws Exception {
        CacheSqlText sql = CacheSqlText.translate(query.getSqlText().getSql());
        PreparedStatement st = prepareStatement(sql.getText());
        try {
            st.setMaxRows(maxRows);
            int next = 0;
            List<String> markers = sql.getParameterNames();
            for (int i = 0; params != null && i < markers.size(); i++) {
                TypedValue2 value = null;
                if (markers.get(i) != null) {
                    for (TypedValue2 p : params) {
                        String name = p.getName() == null ? null : (p.getName().startsWith("@") ? p.getName().substring(1) : p.getName());
                        if (markers.get(i).equalsIgnoreCase(name)) {
                            value = p;
                        }
                    }
                }
                if (value == null && next < params.size()) {
                    value = params.get(next++);
                }
                if (value == null) {
                    throw new JsonException("CacheException", "No value was given for the parameter " + (i + 1) + ".");
                }
                st.setObject(i + 1, value.getValue() instanceof DateTime
                        ? java.sql.Timestamp.valueOf(((DateTime) value.getValue()).format("yyyy-MM-dd HH:mm:ss.fff")) : value.getValue());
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
                        Object v = rs.getObject(i + 1);
                        // dates and times are read as the provider's DateTime
                        row.add(v instanceof java.util.Date ? new DateTime(new java.util.Date(((java.util.Date) v).getTime())) : v);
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

    // ---- the cache connection of a connection: CACHE statements write rows through these ----

    private CacheDbType dbType = CacheDbType.Generic;
    private String schema;
    /** The connection the cache belongs to. */
    public MetadataSource owner;
    /** Keeps the connection open when an update ends (a cache transaction, a live update). */
    public boolean keepOpen;
    public LiveCacheUpdater liveUpdater;
    private final java.util.Hashtable<String, TableReference> tableMap = new java.util.Hashtable<String, TableReference>();
    private final java.util.Hashtable<String, List<String>> keyColumns = new java.util.Hashtable<String, List<String>>();
    private TableReference updateTable;
    private TableReference stagingTable;
    private TableInfo[] updateColumns;
    private boolean transientRows;
    private boolean ownTransaction;
    private int affectedRows;

    public void setSettings(CacheSettings settings) {
        this.settings = settings;
    }

    /** Takes the connection the cache belongs to, and its log. */
    public void attach(MetadataSource owner) {
        this.owner = owner;
        if (owner != null && owner.getContext() != null) {
            this.logger = owner.getContext();
        }
    }

    public void open() throws Exception {
        getConnection();
    }

    public void close() throws Exception {
        shutdown();
    }

    /** Rows cached for the table go to the cache table given (CACHE ... with a cache name). */
    public void mapTable(TableReference table, TableReference cacheTable) {
        this.tableMap.put(mapKey(table), cacheTable);
    }

    private static String mapKey(TableReference table) {
        return (table.getCatalog() == null ? "" : table.getCatalog()) + "\0"
                + (table.getSchema() == null ? "" : table.getSchema()) + "\0" + table.getName().toLowerCase();
    }

    /**
     * The table of the cache that holds the rows of the source table: the mapped table if there is
     * one, else the table of that name, with the TablePrefix, UpperCaseNames and LowerCaseNames
     * settings applied; the source's catalog and schema are not kept, the table goes in the cache
     * schema (the default schema when none is set).
     */
    public TableReference getCacheTable(TableReference table) {
        TableReference mapped = this.tableMap.get(mapKey(table));
        if (mapped != null) {
            table = new TableReference(null, null, mapped.getName());
        } else {
            String name = (this.settings.tablePrefix == null ? "" : this.settings.tablePrefix) + table.getName();
            if (this.settings.upperCaseNames) {
                name = name.toUpperCase();
            } else if (this.settings.lowerCaseNames) {
                name = name.toLowerCase();
            }
            table = new TableReference(null, null, name);
        }
        if (this.schema != null) {
            table = new TableReference(null, this.schema, table.getName());
        }
        return table;
    }

    public boolean hasTable(TableReference table) throws Exception {
        TableReference t = getCacheTable(table);
        return getColumns(t.getCatalog(), t.getSchema(), t.getName()).length > 0;
    }

    /** Reads the primary key columns of the cache table of the source table; mergeRow matches rows by them. */
    public void loadKeys(TableReference table) throws Exception {
        loadCacheKeys(getCacheTable(table));
    }

    /** Reads the primary key columns of the cache table given as it is. */
    private void loadCacheKeys(TableReference t) throws Exception {
        List<String> keys = new ArrayList<String>();
        for (TableInfo c : getColumns(t.getCatalog(), t.getSchema(), t.getName())) {
            if (c.isKey()) {
                keys.add(c.getName());
            }
        }
        this.keyColumns.put(mapKey(t), keys);
    }

    public void beginUpdate(TableReference table, FromClause query, TableInfo[] columns, boolean clearCache,
            boolean classicMode) throws Exception {
        beginCache(table, query, columns, clearCache, classicMode, false);
    }

    /**
     * Starts writing rows of the columns into the cache table of the source table: the table is
     * created, or missing columns added, to fit the columns (in bypass mode an existing table is
     * left as it is); clearCache empties it. Unless classicMode is set or the UseTransactions
     * setting is off, the rows are written in a transaction of their own that endUpdate commits or
     * rolls back, and plain inserts go to a staging table first that endUpdate merges into the
     * cache table by its key.
     */
    public void beginCache(TableReference table, FromClause query, TableInfo[] columns, boolean clearCache,
            boolean classicMode, boolean bypass) throws Exception {
        if (columns == null && query != null && query.getMetadata() != null) {
            columns = query.getMetadata().getColumns().toArray();
        }
        this.updateTable = getCacheTable(table);
        this.updateColumns = columns;
        this.affectedRows = 0;
        TableName target = new TableName(this.updateTable.getCatalog(), this.updateTable.getSchema(),
                this.updateTable.getName());
        if (!(bypass && hasTable(table))) {
            CacheOptions schemaOnly = new CacheOptions();
            schemaOnly.operations = 1;
            schemaOnly.schemaOptions = 2;
            schemaOnly.stage = 1;
            new TableSchemaSync(this, this.logger).update(new RowCursor2(columns), target, schemaOnly);
        }
        Connection con = getConnection();
        this.ownTransaction = !classicMode && this.settings.useTransactions && con.getAutoCommit();
        if (this.ownTransaction) {
            con.setAutoCommit(false);
        }
        this.transientRows = !classicMode && !bypass;
        if (clearCache) {
            CacheSchemaUtil.truncateTable(this, this.updateTable);
        }
    }

    /** Plain inserts go straight into the cache table from now on. */
    public void disableTransient() {
        this.transientRows = false;
    }

    /** Inserts the current row of the reader (into the staging table while rows are transient). */
    public void insertRow(ResultSetWrapper rs) throws Exception {
        TableReference into = this.updateTable;
        if (this.transientRows) {
            if (this.stagingTable == null) {
                this.stagingTable = createTableLike(this.updateTable, new TableReference(this.updateTable.getCatalog(),
                        this.updateTable.getSchema(), this.updateTable.getName() + "_STAGING"), true);
            }
            into = this.stagingTable;
        }
        this.affectedRows = insertValues(into, rs);
    }

    /** Writes the current row as it is read (the update of a cached table). */
    public void updateRow(ResultSetWrapper rs) throws Exception {
        mergeRow(rs);
    }

    /**
     * Updates the row of the cache table with the key values of the current row, and inserts the
     * row when there is none; a table without key columns takes every row as new.
     */
    public void mergeRow(ResultSetWrapper rs) throws Exception {
        List<String> keys = this.keyColumns.get(mapKey(this.updateTable));
        if (keys == null) {
            loadCacheKeys(this.updateTable);
            keys = this.keyColumns.get(mapKey(this.updateTable));
        }
        StringBuilder set = new StringBuilder();
        StringBuilder where = new StringBuilder();
        List<Integer> setIndex = new ArrayList<Integer>();
        List<Integer> keyIndex = new ArrayList<Integer>();
        for (int i = 0; i < this.updateColumns.length; i++) {
            String name = this.updateColumns[i].getName();
            boolean key = false;
            for (String k : keys) {
                key |= k.equalsIgnoreCase(name);
            }
            if (key) {
                where.append(where.length() > 0 ? " AND " : "").append(quoteIdentifier(name)).append(" = ?");
                keyIndex.add(i);
            } else {
                set.append(set.length() > 0 ? ", " : "").append(quoteIdentifier(name)).append(" = ?");
                setIndex.add(i);
            }
        }
        if (setIndex.isEmpty() && !keyIndex.isEmpty() && keyExists(rs)) {
            this.affectedRows = 0;
            return;
        }
        if (keyIndex.isEmpty() || setIndex.isEmpty()) {
            this.affectedRows = insertValues(this.updateTable, rs);
            return;
        }
        PreparedStatement st = prepareStatement("UPDATE " + formatTable(this.updateTable) + " SET " + set + " WHERE " + where);
        try {
            int p = 1;
            for (int i : setIndex) {
                bind(st, p++, rs.getValue(i), this.updateColumns[i].getType());
            }
            for (int i : keyIndex) {
                bind(st, p++, rs.getValue(i), this.updateColumns[i].getType());
            }
            this.affectedRows = st.executeUpdate();
        } finally {
            st.close();
        }
        if (this.affectedRows == 0) {
            this.affectedRows = insertValues(this.updateTable, rs);
        }
    }

    /** True when the column is a primary key column of the table being updated. */
    public boolean isUpdateKey(String column) throws Exception {
        if (this.updateTable == null) {
            return false;
        }
        if (!this.keyColumns.containsKey(mapKey(this.updateTable))) {
            loadCacheKeys(this.updateTable);
        }
        for (String k : this.keyColumns.get(mapKey(this.updateTable))) {
            if (k.equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }

    /** The rows the last insertRow, mergeRow or updateRow changed. */
    public int getAffectedRows() {
        return this.affectedRows;
    }

    /**
     * Ends the update: with commit the staged rows are merged into the cache table and the
     * transaction of the update committed, else it is rolled back; the staging table is dropped,
     * and the connection closed unless keepOpen is set.
     */
    public void endUpdate(boolean commit) throws Exception {
        try {
            if (this.stagingTable != null && commit) {
                mergeInto(this.stagingTable, this.updateTable);
            }
            if (this.ownTransaction) {
                Connection con = getConnection();
                if (commit) {
                    con.commit();
                } else {
                    con.rollback();
                }
                con.setAutoCommit(true);
                this.ownTransaction = false;
            }
        } finally {
            if (this.ownTransaction) {
                try {
                    Connection con = getConnection();
                    con.rollback();
                    con.setAutoCommit(true);
                } catch (Exception ignore) {
                }
            }
            this.ownTransaction = false;
            if (this.stagingTable != null) {
                TableReference staging = this.stagingTable;
                this.stagingTable = null;
                try {
                    CacheSchemaUtil.dropTable(this, staging);
                } catch (Exception ignore) {
                }
            }
            if (!this.keepOpen) {
                shutdown();
            }
        }
    }

    // ---- AutoCache: the rows of a query are stored as they are read ----

    private boolean createAllowed;
    private boolean storeSkipExisting;
    private boolean storeSynchronize;

    /** Lets prepareTable create the cache table of the table when it does not exist. */
    public void createTable(TableReference table) {
        this.createAllowed = true;
    }

    /**
     * Starts storing rows of the columns into the cache table of the table: with synchronize a row
     * whose key is there updates it, with skipExisting such a row is left out, else every row is
     * inserted. A missing table is created only after createTable; else it is an error.
     */
    public void prepareTable(TableReference table, FromClause query, TableInfo[] columns, boolean skipExisting,
            boolean synchronize) throws Exception {
        if (!this.createAllowed && !hasTable(table)) {
            throw new JsonException("CacheException", "The cache table [" + getCacheTable(table).getName()
                    + "] does not exist.");
        }
        this.createAllowed = false;
        this.storeSkipExisting = skipExisting;
        this.storeSynchronize = synchronize;
        beginCache(table, query, columns, false, false, false);
        disableTransient();
    }

    /** Stores the current row of the reader as prepareTable said. */
    public void store(ResultSetWrapper rs) throws Exception {
        if (this.storeSynchronize) {
            mergeRow(rs);
        } else if (this.storeSkipExisting) {
            if (!keyExists(rs)) {
                insertRow(rs);
            } else {
                this.affectedRows = 0;
            }
        } else {
            insertRow(rs);
        }
    }

    /** Ends storing: the rows stored are kept when success is set, else dropped. */
    public void complete(boolean success) throws Exception {
        endUpdate(success);
    }

    private boolean keyExists(ResultSetWrapper rs) throws Exception {
        StringBuilder where = new StringBuilder();
        List<Integer> index = new ArrayList<Integer>();
        for (int i = 0; i < this.updateColumns.length; i++) {
            if (isUpdateKey(this.updateColumns[i].getName())) {
                where.append(where.length() > 0 ? " AND " : "").append(quoteIdentifier(this.updateColumns[i].getName())).append(" = ?");
                index.add(i);
            }
        }
        if (index.isEmpty()) {
            return false;
        }
        PreparedStatement st = prepareStatement("SELECT COUNT(*) FROM " + formatTable(this.updateTable) + " WHERE " + where);
        try {
            int p = 1;
            for (int i : index) {
                bind(st, p++, rs.getValue(i), this.updateColumns[i].getType());
            }
            ResultSet r = st.executeQuery();
            try {
                return r.next() && r.getInt(1) > 0;
            } finally {
                r.close();
            }
        } finally {
            st.close();
        }
    }

    private int insertValues(TableReference table, ResultSetWrapper rs) throws Exception {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (TableInfo c : this.updateColumns) {
            names.append(names.length() > 0 ? ", " : "").append(quoteIdentifier(c.getName()));
            marks.append(marks.length() > 0 ? ", ?" : "?");
        }
        PreparedStatement st = prepareStatement("INSERT INTO " + formatTable(table) + " (" + names + ") VALUES (" + marks + ")");
        try {
            for (int i = 0; i < this.updateColumns.length; i++) {
                bind(st, i + 1, rs.getValue(i), this.updateColumns[i].getType());
            }
            return st.executeUpdate();
        } finally {
            st.close();
        }
    }

    private static void bind(PreparedStatement st, int index, Object value, int type) throws Exception {
        if (value == null) {
            st.setNull(index, type);
        } else {
            st.setObject(index, value);
        }
    }
}
