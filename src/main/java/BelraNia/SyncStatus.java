/*
 * Keeps a per-query synchronization record (last modification and run times, status, info,
 * affected rows) in the CDATA_SYNC_STATUS table. open decides where that table lives: on the
 * driver's own connection, through a separately configured provider, or in an embedded Derby
 * database. It also computes source and destination keys from connection properties. loadRows
 * reads matching records into memory, and moveNext with the getters walks them as a cursor; upsert
 * and delete write through parameterized statements built with SqlGenerator. Every table access
 * holds one static lock, and the table's column list is probed once and cached to choose between a
 * Query/Source/Destination layout and a TableName layout.
 */
package BelraNia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class SyncStatus {
    /**
     * Static, so every instance in the JVM serializes its reads and writes of the status table
     * through the same monitor.
     */
    private static final Object lock = new Object();

    /**
     * Info is cut to this many characters before writing, matching the VARCHAR(4000) Info column
     * that ensureTable creates.
     */
    private static final int MAX_INFO_LENGTH = 4000;
    private static final String HASH_PREFIX = "MD5:";

    private static final String SYNC_TABLE_NAME = "CDATA_SYNC_STATUS";

    private static final String COL_TABLE_NAME = "TableName";

    private static final String COL_SOURCE = "Source";
    private static final String COL_DESTINATION = "Destination";
    private static final String COL_QUERY = "Query";
    private static final String COL_OTHER = "Other";

    private static final String COL_LAST_MOD_TIME = "LastModTime";
    private static final String COL_LAST_RUN_TIME = "LastRunTime";
    private static final String COL_STATUS = "Status";
    private static final String COL_INFO = "Info";
    private static final String COL_AFFECTED_ROWS = "AffectedRows";

    /**
     * Column list of the status table, filled by the first successful probe or table creation in
     * ensureTable and kept afterward. Null means the table has not been found yet, which makes
     * hasColumn return false.
     */
    private ContinuationToken columnMetadata = null;

    /**
     * Shared driver context, set when the table lives on the driver's own connection. When it is
     * set, openContext returns it, closeContext never releases it, and destination conditions are
     * left out. When it is null, a fresh context is built from providerName and connectionString
     * on each call.
     */
    private ConnectionContext connection;
    private String providerName;
    private String connectionString;

    private MetadataSource metadataSource;

    /**
     * Rows from the last loadRows, walked by rowIndex; rowIndex starts at -1 so the first moveNext
     * lands on index 0.
     */
    private List<Row> rows;
    private int rowIndex = -1;

    /**
     * Keys that narrow status rows to one connection pair; either may be null when no key
     * properties are configured or parsing fails.
     */
    private String source;
    private String destination;

    private SyncStatus()
    {
    }

    /**
     * Chooses where the status table lives from the cache settings, then sets the source and
     * destination keys. The driver context made here is kept only when the table is stored through
     * it.
     */
    public static SyncStatus open(JsonConnection metadataSource, CacheSettings settings) throws Exception
    {
        SyncStatus tempStores = new SyncStatus();
        tempStores.metadataSource = metadataSource;

        ConnectionContext ctx = null;
        // Made in every case, because capabilities and key properties are read from it even when
        // the table lives elsewhere.
        ctx = metadataSource.createDriver(false);

        // No provider and no connection string: use the driver itself when it allows INSERT,
        // UPDATE, DELETE and CREATE, otherwise an embedded Derby database at the metadata cache
        // file path.
        if ((JsonUtil.isNullOrEmpty(settings.providerName)) && (JsonUtil.isNullOrEmpty(settings.connectionString)))
        {
            if (SyncStatus.isWritableTable(ctx))
                tempStores.connection = ctx;
           else
            {
                tempStores.providerName = "org.apache.derby.jdbc.EmbeddedDriver";
                tempStores.connectionString = derbyUrl(metadataSource);
            }
        }
       else if ((JsonUtil.equalsIgnoreCase(settings.providerName, settings.defaultProviderName))
                && (JsonUtil.equalsIgnoreCase(settings.connectionString, settings.defaultConnectionString)))
        {
            // Settings equal to the defaults, compared ignoring case: a pass-through driver gets
            // its own connection from those settings, and any other driver shares its context.
            DriverCapabilities caps = ctx.getCapabilities();
            if (caps.passThrough)
            {
                tempStores.providerName = settings.providerName;
                tempStores.connectionString = settings.connectionString;
            }
           else
                tempStores.connection = ctx;
        }
       else
        {
            // Custom settings: each empty value falls back to its default, so a provider given
            // alone runs with the default connection string.
            if (JsonUtil.isNullOrEmpty(settings.providerName))
                tempStores.providerName = settings.defaultProviderName;
           else
                tempStores.providerName = settings.providerName;
            if (JsonUtil.isNullOrEmpty(settings.connectionString))
                tempStores.connectionString = settings.defaultConnectionString;
           else
                tempStores.connectionString = settings.connectionString;
        }

        // The source key keeps only the configured key properties from this connection's own
        // connection string.
        tempStores.source = SyncStatus.buildConnectionKey(ConfigRegistry.current.getStringArray(ConfigKey.KeyProperties, null), metadataSource.buildConnectionString(true, false), metadataSource.getContext());

        if (ctx instanceof KeyAwareContext)
        {
            // The destination key is computed only for a key-aware driver with key options
            // enabled, from the driver's KEY_PROPERTIES list and its reported connection
            // properties.
            if (((KeyAwareContext)ctx).getKeyOptions().enabled)
            {
                String[] keyColumns = SyncStatus.readKeyProperties(ctx, metadataSource.getContext());
                String connectionString = settings.defaultConnectionString;
                tempStores.destination = SyncStatus.buildConnectionKey(keyColumns, SyncStatus.readConnectionProperties(ctx, metadataSource.getContext()), metadataSource.getContext());
            }
        }

        return tempStores;
    }

    /**
     * Replaces the in-memory rows with the status records matching query, source and destination.
     * A missing table leaves an empty list. A read failure is logged and swallowed, keeping any
     * rows already read. Either way the cursor restarts before the first row.
     */
    public void loadRows(String query) throws Exception
    {
        // Reset before locking, so an early return or failure never leaves stale rows or a stale
        // position.
        rows = new ArrayList<Row>();
        rowIndex = -1;

        ConnectionContext ctx = null;
        ResultSetWrapper reader = null;
        // Queries are stored in shortened form, so lookups must use the same form.
        String shortenedQuery = SyncStatus.shortenKey(query);

        synchronized (SyncStatus.lock)
        {
            try
            {
                ctx = openContext();
                // With false the table is only probed, never created.
                if (!ensureTable(ctx, false)) // check whether table exists
                    return;

                reader = queryStatus(ctx, query, shortenedQuery);

                // Indexes are looked up by name and an absent column gives -1, so the same loop
                // reads either table layout.
                ContinuationToken readerMeta = new ContinuationToken(reader.getColumns());
                int sourceIndex = readerMeta.indexOf(COL_SOURCE, null);
                int destinationIndex = readerMeta.indexOf(COL_DESTINATION, null);
                int queryIndex = readerMeta.indexOf(COL_QUERY, null);
                int tableNameIndex = readerMeta.indexOf(COL_TABLE_NAME, null);
                int lastModTimeIndex = readerMeta.indexOf(COL_LAST_MOD_TIME, null);
                int lastRunTimeIndex = readerMeta.indexOf(COL_LAST_RUN_TIME, null);
                int infoIndex = readerMeta.indexOf(COL_INFO, null);
                int statusIndex = readerMeta.indexOf(COL_STATUS, null);
                int affectedRowsIndex = readerMeta.indexOf(COL_AFFECTED_ROWS, null);
                int otherIndex = readerMeta.indexOf(COL_OTHER, null);


                while (reader.next())
                {
                    Row row = new Row();

                    Object temp;

                    // Null timestamps and counts leave the Row defaults: null times and zero
                    // affected rows.
                    if (lastModTimeIndex > -1)
                    {
                        temp = reader.getConvertedValue(lastModTimeIndex, Types.TIMESTAMP);
                        if (temp != null)
                            row.lastModTime = (DateTime) temp;
                    }

                    if (lastRunTimeIndex > -1)
                    {
                        temp = reader.getConvertedValue(lastRunTimeIndex, Types.TIMESTAMP);
                        if (temp != null)
                            row.lastRunTime = (DateTime) temp;
                    }

                    if (affectedRowsIndex > -1)
                    {
                        temp = reader.getConvertedValue(affectedRowsIndex, Types.INTEGER);
                        if (temp != null)
                            row.affectedRows = (Integer)temp;
                    }

                    if (infoIndex > -1)
                        row.info = (String) reader.getConvertedValue(infoIndex, java.sql.Types.VARCHAR);

                    if (statusIndex > -1)
                        row.status = (String) reader.getConvertedValue(statusIndex, java.sql.Types.VARCHAR);

                    // The TableName layout stores no query text, so one is rebuilt as REPLICATE
                    // [name]; table Orders gives REPLICATE [Orders], while source, destination and
                    // other stay null.
                    if (tableNameIndex > -1)
                    {
                        String temp2 = (String) reader.getConvertedValue(tableNameIndex, java.sql.Types.VARCHAR);

                        row.query = JsonUtil.format("REPLICATE [{0}]", new String[] {temp2});
                    }
                    else
                    {
                        if (queryIndex > -1)
                            row.query = (String) reader.getConvertedValue(queryIndex, java.sql.Types.VARCHAR);
                        if (sourceIndex > -1)
                            row.source = (String) reader.getConvertedValue(sourceIndex, java.sql.Types.VARCHAR);
                        if (destinationIndex > -1)
                            row.destination = (String) reader.getConvertedValue(destinationIndex, java.sql.Types.VARCHAR);
                        if (otherIndex > -1)
                            row.other = (String) reader.getConvertedValue(otherIndex, java.sql.Types.VARCHAR);
                    }

                    rows.add(row);
                }
            }
            catch (Exception ex)
            {
                // Failure is logged at level 2 and not rethrown; the finally block still closes
                // the reader and releases the context.
                if ((metadataSource != null) && (metadataSource.getContext() != null))
                    metadataSource.getContext().log(2, "", "Loading Sync status ConnectionContext for '{0}' query has failed. Error:{1}", new String[] { query, JsonUtil.getMessage(ex)});
                return;
            }
            finally
            {
                // Close errors are ignored so that they cannot skip the closeContext call that
                // follows.
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch(Exception ignore) {}
                }
                closeContext(ctx);
            }
        }
    }

    /**
     * Advances the cursor and returns false before any loadRows and after the last row. With two
     * rows, calls return true, true, then false, leaving rowIndex at 1.
     */
    public boolean moveNext()
    {
        if (rows == null)
            return false;

        if ((rowIndex + 1)< rows.size())
        {
            rowIndex++;
            return true;
        }
        return false;
    }

    /**
     * Each getter reads the row at rowIndex, so moveNext must have returned true first. Before
     * loadRows, rows is null; at rowIndex -1 the list lookup throws IndexOutOfBoundsException.
     */
    public DateTime getLastModTime() throws Exception
    {
        DateTime result = rows.get(rowIndex).lastModTime;
        return result;
    }

    public DateTime getLastRunTime() throws Exception
    {
        DateTime result = rows.get(rowIndex).lastRunTime;
        return result;
    }

    public String getStatus() throws Exception
    {
        String result = rows.get(rowIndex).status;
        return result;
    }

    public String getInfo() throws Exception
    {
        String result = rows.get(rowIndex).info;
        return result;
    }

    /**
     * Zero when the column was absent or null in the stored record.
     */
    public int getAffectedRows() throws Exception
    {
        return rows.get(rowIndex).affectedRows;
    }

    public String getQuery() throws Exception
    {
        String result = rows.get(rowIndex).query;
        return result;
    }

    public String getSource() throws Exception
    {
        String result = rows.get(rowIndex).source;
        return result;
    }

    public String getDestination() throws Exception
    {
        String result = rows.get(rowIndex).destination;
        return result;
    }

    public String getOther() throws Exception
    {
        String result = rows.get(rowIndex).other;
        return result;
    }

    /**
     * Writes one status record for query. It updates the matching row when rowExists finds one,
     * and otherwise inserts, creating the table first if needed. Errors are logged and rethrown,
     * and the context is released either way.
     */
    public void upsert(String query, DateTime lastModTime, DateTime lastRunTime, String status, String info, int affectedRows, String other) throws Exception
    {
        synchronized (SyncStatus.lock)
        {
            ConnectionContext ctx = null;

            String shortenedQuery = SyncStatus.shortenKey(query);
            try
            {
                ctx = openContext();
                // With true a missing table is created, so the write has a target; a creation
                // failure propagates to the catch below.
                ensureTable(ctx, true);

                ColumnList2 columns = new ColumnList2();
                QueryParams values = new QueryParams();

                Condition condition = null;
                FromClause cmd = null;
                // Any failure inside rowExists counts as no row, which leads to an insert.
                if (rowExists(ctx, query, shortenedQuery))
                {
                    cmd = new UpdateQuery(null, null);
                    SqlGenerator.setTable(cmd, new TableReference(SYNC_TABLE_NAME));

                    // A null lastModTime is left out of the SET list, so the stored value is kept;
                    // lastRunTime, status and info are always written.
                    if (lastModTime != null)
                        addAssignment(columns, values, COL_LAST_MOD_TIME, Types.TIMESTAMP, lastModTime);
                    addAssignment(columns, values, COL_LAST_RUN_TIME, Types.TIMESTAMP, lastRunTime);
                    addAssignment(columns, values, COL_STATUS, Types.VARCHAR, status);

                    // info must be non-null because its length is read; longer text is cut to 4000
                    // characters to fit the column.
                    if (info.length() > MAX_INFO_LENGTH)
                        info = info.substring(0, MAX_INFO_LENGTH);
                    addAssignment(columns, values, COL_INFO, Types.VARCHAR, info);

                    // Query/Source/Destination layout: the row is matched on the shortened query
                    // plus the source key, and on the destination key only when the table is not
                    // on the shared driver connection. Empty keys add no condition.
                    if (hasColumn(COL_SOURCE))
                    {
                        addAssignment(columns, values, COL_AFFECTED_ROWS, Types.INTEGER, affectedRows);
                        addAssignment(columns, values, COL_OTHER, Types.VARCHAR, other);

                        condition = SyncStatus.addCondition(condition, values, COL_QUERY, Types.VARCHAR, shortenedQuery);
                        if (!JsonUtil.isNullOrEmpty(source))
                            condition = SyncStatus.addCondition(condition, values, COL_SOURCE, Types.VARCHAR, source);
                        if ((this.connection == null) && (!JsonUtil.isNullOrEmpty(destination)))
                            condition = SyncStatus.addCondition(condition, values, COL_DESTINATION, Types.VARCHAR, destination);
                    }
                    else
                    {
                        // TableName layout: the key is the target table parsed from the query, or
                        // the shortened query itself when no target is found; AffectedRows is
                        // written only if that column exists.
                        ParsedQuery parse = ParsedQuery.parse(query);
                        TableReference from = parse.getTarget();
                        String tableName = from == null ? shortenedQuery : from.getName();
                        if (hasColumn(COL_AFFECTED_ROWS))
                            addAssignment(columns, values, COL_AFFECTED_ROWS, Types.INTEGER, affectedRows);
                        condition = SyncStatus.addCondition(condition, values, COL_TABLE_NAME, Types.VARCHAR, tableName);
                    }
                }
               else
                {
                    // The insert writes every key column of the Query/Source/Destination layout,
                    // including null source or destination values.
                    cmd = new InsertQuery(null, null);
                    SqlGenerator.setTable(cmd, new TableReference(SYNC_TABLE_NAME));

                    if (lastModTime != null)
                        addAssignment(columns, values, COL_LAST_MOD_TIME, Types.TIMESTAMP, lastModTime);
                    addAssignment(columns, values, COL_LAST_RUN_TIME, Types.TIMESTAMP, lastRunTime);
                    addAssignment(columns, values, COL_STATUS, Types.VARCHAR, status);

                    if (info.length() > MAX_INFO_LENGTH)
                        info = info.substring(0, MAX_INFO_LENGTH);
                    addAssignment(columns, values, COL_INFO, Types.VARCHAR, info);

                    if (hasColumn(COL_SOURCE))
                    {
                        addAssignment(columns, values, COL_SOURCE, Types.VARCHAR, source);
                        addAssignment(columns, values, COL_DESTINATION, Types.VARCHAR, destination);
                        addAssignment(columns, values, COL_QUERY, Types.VARCHAR, shortenedQuery);

                        addAssignment(columns, values, COL_AFFECTED_ROWS, Types.INTEGER, affectedRows);
                        addAssignment(columns, values, COL_OTHER, Types.VARCHAR, other);
                    }
                    else
                    {
                        // The TableName layout stores only the table name as its key.
                        ParsedQuery parse = ParsedQuery.parse(query);
                        TableReference from = parse.getTarget();
                        String tableName = from == null ? shortenedQuery : from.getName();
                        addAssignment(columns, values, COL_TABLE_NAME, Types.VARCHAR, tableName);
                        if (hasColumn(COL_AFFECTED_ROWS))
                            addAssignment(columns, values, COL_AFFECTED_ROWS, Types.INTEGER, affectedRows);
                    }
                }

                // Assignments and conditions share the same QueryParams, so the p_/cp_ parameter
                // numbers stay unique within the statement.
                SqlGenerator.setColumns(cmd, columns);
                SqlGenerator.setWhere(cmd, condition);

                // Generates SQL text from the statement tree; that text is parsed again and run
                // with the collected parameters.
                SqlGenerator sb ;
                sb = SqlGenerator.create();
                sb.append(cmd);

                ResultSetWrapper reader = null;
                try
                {
                    // The reader from a write is only closed; no rows are read from it.
                    reader = ctx.execute(new RowQuery(ParsedQuery.parse(sb.build()), 1), values, 0);
                }
                finally
                {
                    if (reader != null)
                        reader.close();
                }
            }
            catch (Exception ex)
            {
                if ((metadataSource != null) && (metadataSource.getContext() != null))
                    metadataSource.getContext().log(2, "", "Upserting Sync status ConnectionContext for '{0}' query has failed. Error:{1}", new String[] { query, JsonUtil.getMessage(ex)});
                throw ex;
            }
            finally
            {
                closeContext(ctx);
            }
        }
    }

    /**
     * Removes the status record for query, matched the same way upsert matches rows for an update.
     * An empty query or a missing table deletes nothing. Failures are logged and rethrown.
     */
    public void delete(String query) throws Exception
    {
        synchronized (SyncStatus.lock)
        {
            ConnectionContext ctx = null;
            ResultSetWrapper reader = null;

            String shortenedQuery = SyncStatus.shortenKey(query);
            try
            {
                ctx = openContext();
                // The context is already open at this point; the finally block still releases it
                // on this early return.
                if (JsonUtil.isNullOrEmpty(shortenedQuery))
                    return;
                // false: a missing table is not created just to delete from it.
                if (ensureTable(ctx, false))
                {
                    QueryParams values = new QueryParams();
                    DeleteQuery dbUpdateQuery = new DeleteQuery(null, null);
                    Condition condition = null;
                    SqlGenerator.setTable(dbUpdateQuery, new TableReference(SYNC_TABLE_NAME));

                    if (hasColumn(COL_SOURCE))
                    {
                        condition = SyncStatus.addCondition(condition, values, COL_QUERY, Types.VARCHAR, shortenedQuery);
                        if (!JsonUtil.isNullOrEmpty(source))
                            condition = SyncStatus.addCondition(condition, values, COL_SOURCE, Types.VARCHAR, source);
                        if ((this.connection == null) && (!JsonUtil.isNullOrEmpty(destination)))
                            condition = SyncStatus.addCondition(condition, values, COL_DESTINATION, Types.VARCHAR, destination);
                    }
                    else
                    {
                        ParsedQuery parse = ParsedQuery.parse(query);
                        TableReference from = parse.getTarget();
                        String tableName = from == null ? shortenedQuery : from.getName();

                        condition = SyncStatus.addCondition(condition, values, COL_TABLE_NAME, Types.VARCHAR, tableName);
                    }

                    dbUpdateQuery.setWhere(condition);

                    SqlGenerator sb = SqlGenerator.create();
                    sb.append(dbUpdateQuery);

                    reader = ctx.execute(new RowQuery(ParsedQuery.parse(sb.build()), 1), values, 0);
                }
            }
            catch (Exception ex)
            {
                if ((metadataSource != null) && (metadataSource.getContext() != null))
                    metadataSource.getContext().log(2, "", "Deleting Sync status ConnectionContext for '{0}' query has failed. Error:{1}", new String[] { query, JsonUtil.getMessage(ex)});
                throw ex;
            }
            finally
            {
                if (reader != null)
                    reader.close();
                closeContext(ctx);
            }
        }
    }

    /**
     * Returns the shared driver context, or builds and opens a new one from providerName and
     * connectionString through DriverFactory. Each context returned must be passed to
     * closeContext.
     */
    private ConnectionContext openContext() throws Exception
    {
        ConnectionContext result;
        if (this.connection == null)
        {
            Hashtable<String, String> settings = new Hashtable<String, String>();
            settings.put("providername", providerName);
            settings.put("connectionstring", connectionString);
            ConnectionContext context = new DriverFactory(metadataSource).create(providerName, (Hashtable)settings);
            context.open();
            result = context;
        }
        else
            result = this.connection;
        return result;
    }

    /**
     * Releases only contexts this class opened; the shared driver context and null are skipped.
     * Release errors are logged, not thrown, so inside a finally block they cannot replace an
     * earlier exception.
     */
    private void closeContext(ConnectionContext context)
    {
        if ((this.connection != context) && (context != null))
            try
            {
                context.release();
            }
            catch (Exception ex)
            {
                if ((metadataSource != null) && (metadataSource.getContext() != null))
                    metadataSource.getContext().log(2, "", "Closing Sync status ConnectionContext has failed. Error: {0}", new String[] { JsonUtil.getMessage(ex)});
            }
    }

    /**
     * Reports whether the status table exists and creates it when assure is true. The first
     * successful probe or creation caches the column list; after that the method returns true
     * without touching the database.
     */
    private boolean ensureTable(ConnectionContext ctx, boolean assure) throws Exception
    {
        boolean result = false;

        if (this.columnMetadata == null)
        {
            ResultSetWrapper reader = null;

            // WHERE 0=1 returns no rows but still yields the column list. Any error, including a
            // missing table, is treated as absence.
            String query = "SELECT * FROM [CDATA_SYNC_STATUS] WHERE 0=1";

            try
            {
                reader = ctx.execute(new RowQuery(ParsedQuery.parse(query), 1), null, 0);
                result = true;

                this.columnMetadata = new ContinuationToken(reader.getColumns());
            }
            catch (Exception ignore)
            {
            }
            finally
            {
                if (reader != null)
                    try
                    {
                        reader.close();
                    }
                    catch (Exception ignore) { }
            }
            // The created columns form the Query/Source/Destination layout, and the metadata below
            // mirrors them by hand because no probe is run after creation.
            if ((assure) && (!result))
            {
                String createQuery = "CREATE TABLE [CDATA_SYNC_STATUS] ([Source] VARCHAR(4000), [Destination] VARCHAR(4000), [Query] VARCHAR(4000), [LastModTime] TIMESTAMP,[LastRunTime] TIMESTAMP, [Status] VARCHAR(1), [Info] VARCHAR(4000), [AffectedRows] INTEGER,[Other] VARCHAR(4000))";
                try
                {
                    ctx.execute(new RowQuery(ParsedQuery.parse(createQuery), 1), null, 0);

                    this.columnMetadata = new ContinuationToken();
                    this.columnMetadata.add(new TableInfo(COL_SOURCE, java.sql.Types.VARCHAR, 4000));
                    this.columnMetadata.add(new TableInfo(COL_DESTINATION, java.sql.Types.VARCHAR, 4000));
                    this.columnMetadata.add(new TableInfo(COL_QUERY, java.sql.Types.VARCHAR, 4000));
                    this.columnMetadata.add(new TableInfo(COL_LAST_MOD_TIME, java.sql.Types.TIMESTAMP, 19));
                    this.columnMetadata.add(new TableInfo(COL_LAST_RUN_TIME, java.sql.Types.TIMESTAMP, 19));
                    this.columnMetadata.add(new TableInfo(COL_STATUS, java.sql.Types.VARCHAR, 1));
                    this.columnMetadata.add(new TableInfo(COL_INFO, java.sql.Types.VARCHAR, 4000));
                    this.columnMetadata.add(new TableInfo(COL_AFFECTED_ROWS, java.sql.Types.INTEGER, 10));
                    this.columnMetadata.add(new TableInfo(COL_OTHER, java.sql.Types.VARCHAR, 4000));

                    result = true;
                }
                catch (Exception ex)
                {
                    if ((metadataSource != null) && (metadataSource.getContext() != null))
                        metadataSource.getContext().log(2, "", "Creating CDATA_STATUS_TABLE is failed. Error:{0}", new String[] { JsonUtil.getMessage(ex)});
                    throw ex;
                }
            }
        }
        else
            result = true;
        return result;
    }

    /**
     * True when queryStatus returns at least one row. An empty query gives false without querying,
     * and any query error is swallowed and also gives false.
     */
    private boolean rowExists(ConnectionContext ctx, String query, String shortenedQuery) throws Exception
    {
        boolean result = false;

        ResultSetWrapper reader = null;
        try
        {
            if (JsonUtil.isNullOrEmpty(query))
                return false;
            reader = queryStatus(ctx, query, shortenedQuery);

            result = reader.next();
        }
        catch (Exception ignore)
        {
        }
        finally
        {
            if (reader != null)
                reader.close();
        }
        return result;
    }

    /**
     * Builds SELECT * FROM CDATA_SYNC_STATUS with equality conditions joined by AND and runs it.
     * The caller owns the reader and must close it.
     */
    private ResultSetWrapper queryStatus(ConnectionContext ctx, String query, String shortenedQuery) throws Exception
    {
        ResultSetWrapper reader = null;

        StringBuilder statement = new StringBuilder();
        SqlGenerator sb = null;
        QueryParams values = new QueryParams();

        ColumnList2 columns = new ColumnList2();
        columns.add(new Wildcard(null));
        SelectQueryWithColumns dbQueryStatus = new SelectQueryWithColumns(null);

        Condition condition = null;
        dbQueryStatus.setTable(new TableReference(SYNC_TABLE_NAME));
        dbQueryStatus.setColumns(columns);

        // Each condition is added only for a non-empty value, so an empty query matches on source
        // and destination alone.
        if (hasColumn(COL_SOURCE))
        {
            if (!JsonUtil.isNullOrEmpty(shortenedQuery))
                condition = SyncStatus.addCondition(condition, values, COL_QUERY, Types.VARCHAR, shortenedQuery);
            if (!JsonUtil.isNullOrEmpty(source))
                condition = SyncStatus.addCondition(condition, values, COL_SOURCE, Types.VARCHAR, source);
            if ((this.connection == null) && (!JsonUtil.isNullOrEmpty(destination)))
                condition = SyncStatus.addCondition(condition, values, COL_DESTINATION, Types.VARCHAR, destination);
        }

        else if (!JsonUtil.isNullOrEmpty(query))
        {
            // TableName layout: matched on the parsed target table, or on the shortened query when
            // parsing finds no target.
            ParsedQuery parse = ParsedQuery.parse(query);
            TableReference from = parse.getTarget();
            String tableName = from == null ? shortenedQuery : from.getName();
            condition = SyncStatus.addCondition(condition, values, COL_TABLE_NAME, Types.VARCHAR, tableName);
        }

        dbQueryStatus.setWhere(condition);
        sb = SqlGenerator.create();
        sb.append(dbQueryStatus);
        reader = ctx.execute(new RowQuery(ParsedQuery.parse(sb.build()), 1), values, 0);

        return reader;
    }

    // true when the status table is known and has the given column
    private boolean hasColumn(String columnName)
    {
        return (this.columnMetadata != null) && (this.columnMetadata.contains(columnName, null));
    }

    /**
     * True when the driver lists INSERT, UPDATE and DELETE in its DML and CREATE in its DDL; an
     * unreported list counts as full support. For dmlSql "select,insert,update" the missing DELETE
     * gives false, which sends open to the Derby fallback.
     */
    private static boolean isWritableTable(ConnectionContext ctx)
    {
        DriverCapabilities caps = ctx.getCapabilities();
        String dmlSupport = JsonUtil.toUpperCase(caps.dmlSql);

        boolean hasDml = (dmlSupport == null) || ((dmlSupport.contains("INSERT")) && (dmlSupport.contains("UPDATE")) && (dmlSupport.contains("DELETE")));

        String ddlSupport = JsonUtil.toUpperCase(caps.ddlSql);
        boolean hasTableCreation = (ddlSupport == null) || (ddlSupport.contains("CREATE"));
        return (hasDml) && (hasTableCreation);
    }

    /**
     * True when DDL support is unreported or the upper-cased text lists both CREATE and ALTER.
     */
    private static boolean supportsCreateAlter(ConnectionContext context)
    {
        DriverCapabilities caps = context.getCapabilities();

        String ddlSupport = JsonUtil.toUpperCase(caps.ddlSql);
        return (ddlSupport == null) || ((ddlSupport.contains("CREATE")) && (ddlSupport.contains("ALTER")));
    }

    private static void addAssignment(ColumnList2<ColumnRef> columns, QueryParams values, String columnName, int dataType, Object value)
    {
        String paramName = "p_" + values.size();
        columns.add(new ColumnAssignment(columnName, new TypedValue("@" + paramName)));
        values.add(new TypedValue2(paramName, dataType, value));
    }

    private static Condition addCondition(Condition condition, QueryParams values, String columnName, int dataType, Object value)
    {
        String paramName = "cp_" + values.size();

        values.add(new TypedValue2(paramName, dataType, value));
        if (condition == null)
            condition = new Comparison(new ColumnAssignment(columnName), ComparisonOperator.EQUAL, new TypedValue("@" + paramName));
       else
            condition = new LogicalExpression(condition, LogicalOperator.And, new Comparison(new ColumnAssignment(columnName), ComparisonOperator.EQUAL, new TypedValue("@" + paramName)));
        return condition;
    }

    /**
     * Null, empty and values up to 4000 characters pass unchanged. Longer ones become MD5:
     * followed by the hex MD5 digest of their UTF-8 bytes, so a 5000-character query fits the
     * VARCHAR(4000) Query column and maps to the same key on every call.
     */
    private static String shortenKey(String original) throws Exception
    {
        String result;
        if ((JsonUtil.isNullOrEmpty(original)) || (original.length() <= 4000))
            result = original;
       else
            result = "MD5:" + ByteUtils.encodeHex(DigestUtil.digest("MD5", JsonUtil.getBytes(original, "UTF-8")));
        return result;
    }

    /**
     * Reads the Value of the first KEY_PROPERTIES row from sys_sqlinfo, trims it and splits it on
     * commas. A failed query is logged and gives an empty array, as does a null or empty split. An
     * empty array makes buildConnectionKey return null.
     */
    private static String[] readKeyProperties(ConnectionContext connection, ConnectionLog logger)
    {
        ResultSetWrapper reader = null;
        String properties = null;
        try
        {
            reader = connection.execute(new RowQuery(
                    ParsedQuery.parse("SELECT Name, Value FROM sys_sqlinfo WHERE Name = 'KEY_PROPERTIES'"),
                    1), new QueryParams(), 0);

            if (reader.next())
                properties = (String)reader.getValue(1);
        }
        catch (Exception ex)
        {
            if (logger != null)
                logger.log(2, "", "Executing \"SELECT * FROM sys_sqlinfo WHERE Name = 'KEY_PROPERTIES'\" query is failed. Error: {0}", new String[] { JsonUtil.getMessage(ex)});
            return new String[0];
        }
        finally
        {
            if (reader != null)
                try
                {
                    reader.close();
                }
                catch (Exception ignore) { }
        }

        String[] result = JsonUtil.split(JsonUtil.trimValue(properties), true, ",");
        if ((result == null) || (result.length == 0))
            result = new String[0];
        return result;
    }

    /**
     * Builds a connection string from every sys_connection_props row with a non-empty name. A
     * query failure is logged, and the pairs read before it are still returned.
     */
    private static String readConnectionProperties(ConnectionContext connection, ConnectionLog logger) throws Exception
    {
        ResultSetWrapper reader = null;
        ConnectionStringBuilder output = new ConnectionStringBuilder();
        try
        {
            reader = connection.execute(new RowQuery(
                    ParsedQuery.parse("SELECT PropertyName, Value FROM sys_connection_props"),
                    1), new QueryParams(), 0);

            while (reader.next())
            {
                String key = (String)reader.getValue(0);
                String value = (String)reader.getValue(1);
                if (!JsonUtil.isNullOrEmpty(key))
                    output.addPair(key, value);
            }
        }
        catch (Exception ex)
        {
            if (logger != null)
                logger.log(2, "", "Executing \"SELECT PropertyName, Value FROM sys_connection_props\" query is failed. Error: {0}", new String[] { JsonUtil.getMessage(ex)});
        }
        finally
        {
            if (reader != null)
                try
                {
                    reader.close();
                }
                catch (Exception ignore) { }
        }

        return output.build();
    }

    /**
     * Reduces a connection string to the listed key properties, giving a key for matching status
     * rows. It returns null when the list is empty or the connection string fails to parse.
     */
    private static String buildConnectionKey(String[] properties, String connectionString, ConnectionLog logger)
    {
        String result;
        if ((properties == null) || (properties.length == 0))
            result = null;
        else
        {
            Hashtable<String, String> map = new Hashtable();
            try
            {
                // Each parsed pair with a non-null value goes into the map under its parsed name;
                // a later duplicate name overwrites the earlier one.
                ConnectionStringParser cs = new ConnectionStringParser(connectionString);
                ConnectionStringPair pair = cs.next();
                while (pair != null)
                {
                    if (pair.value != null)
                        map.put(pair.name, pair.value);
                    pair = cs.next();
                }
            }
            catch (Exception ex)
            {
                if (logger != null)
                    logger.log(5, "Build Connection Key", "Parsing the connection string is failed. Error: {0}", new String[] { JsonUtil.getMessage(ex)});
                return null;
            }
            String[] names = properties;

            ConnectionStringBuilder sb = new ConnectionStringBuilder();
            for (String column : names)
            {
                // Names are trimmed and lower-cased before lookup, so a parsed pair matches only
                // when its name is stored in that form.
                String key = column.trim().toLowerCase();
                if (map.containsKey(key))
                    sb.addPair(key, (String)map.get(key));
            }
            result = sb.build();
            // A key over 4000 characters is replaced by its String.hashCode written in decimal,
            // which may be negative, so it fits the 4000-character columns.
            if (result.length() > 4000)
                result = result.hashCode() + "";
        }
        return result;
    }

    /**
     * Derby URL on the metadata cache file path; create=true makes Derby create the database if it
     * does not exist.
     */
    private static String derbyUrl(JsonConnection connection) throws JsonException {
        String path = connection.getMetadataCache().getCacheFilePath();
        return "jdbc:derby:" + path + ";create=true";
    }

    /**
     * One status record as read by loadRows; fields missing from the table layout stay null, or
     * zero for affectedRows.
     */
    class Row
    {
        public String source;
        public String destination;
        public String query;
        public String other;

        public DateTime lastModTime;
        public DateTime lastRunTime;
        public String status;
        public String info;
        public int affectedRows;
    }
}
