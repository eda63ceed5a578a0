/*
 * Gives one connection its data and metadata caching. Connection properties pick a cache database
 * driver and connection string. executeStatement routes each cache command to a named transaction
 * or to executeWithCache, which runs the generated query and streams its rows into a
 * CacheDatabase. Metadata is written to and read from MetadataCache objects kept in the static
 * schemaCaches table, keyed by the lower-cased cacheKey that updateConnectionKey builds and aged
 * by schemaCacheDuration. The static transactions, mutexes and schemaCaches tables are shared by
 * every instance. Helpers copy rows between a JDBC ResultSet or a CacheSession table and lists of
 * ConnectionProperties.
 */
package BelraNia;

import java.io.File;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class CacheManager {
  // open cache transactions, keyed by upper-case transaction id
  private static final Hashtable<String, CacheDatabase> transactions = new Hashtable();
  /**
   * This is the same object as JsonConnection.LOCK, so the sections here that synchronize on it
   * are serialized with any other code locking that object.
   */
  private static Object lock = JsonConnection.LOCK;
  /**
   * Holds one Object per upper-cased key, created on first request by getMutex; getMutex never
   * removes an entry.
   */
  public static Hashtable<String, Object> mutexes = new Hashtable();
  /**
   * Holds one MetadataCache per lower-cased cache key, created lazily by getCacheFor. Instances
   * whose connections produce the same key share cached metadata.
   */
  public static Hashtable<String, MetadataCache> schemaCaches = new Hashtable();
  /**
   * Created lazily by getMetadataCache and closed by closeResources.
   */
  public MetadataRepository metadataCache = null;
  /**
   * Set by initCache. executeWithCache also hangs its live updater on the cacheDb of the
   * connection's own CacheManager.
   */
  public CacheDatabase cacheDb = null;
  /**
   * Set by createTempDb; closeResources closes it last and logs the result.
   */
  public CacheDatabase tempDb = null;
  /**
   * Non-null only while queryCacheLevel is above zero; it is shared through QueryResultCache under
   * cacheKey.
   */
  public QueryResultCache queryCache = null;
  /**
   * Created once by initSqliteDb; later calls reuse it.
   */
  public CacheDatabase sqliteDb = null;
  /**
   * Closed first by closeResources when it is non-null.
   */
  public CacheDatabase defaultDb = null;
  private static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
  private static final String SQLITE_DRIVER = "cdata.android.sqlite";
  /**
   * getCacheFilePath appends this last path segment to a global or user location.
   */
  public String defaultCacheName = "cache";
  /**
   * The FLAG values are single bits that callers OR into the cacheType mask tested by
   * hasFullMetadata. For example, FLAG_TABLES | FLAG_VIEWS is 12.
   */
  public static final int FLAG_CATALOGS = 1;
  public static final int FLAG_SCHEMAS = 2;
  public static final int FLAG_TABLES = 4;
  public static final int FLAG_VIEWS = 8;
  public static final int FLAG_PROCEDURES = 16;
  public static final int FLAG_COLUMNS = 32;
  public static final int FLAG_INDEXES = 64;
  public static final int FLAG_SP_PARAMETERS = 128;
  /**
   * These values are passed unchanged through setCacheState to MetadataCache.invalidate. STATE_ALL
   * (3) equals STATE_CACHED | STATE_PARTIAL.
   */
  public static final int STATE_CACHED = 1;
  public static final int STATE_PARTIAL = 2;
  public static final int STATE_ALL = 3;
  private JsonConnection properties;
  /**
   * -1 means the QueryCache property was never set. loadCacheSettings and setQueryCacheLevel
   * change it.
   */
  private int queryCacheLevel = -1;
  /**
   * Stays empty until updateConnectionKey(true) runs. It keys every QueryResultCache and
   * MetadataCache lookup made by this instance.
   */
  private String cacheKey = "";
  /**
   * The default is used until a SchemaCacheDuration property overrides it. It is passed to every
   * cached metadata read, and refreshCache expires caches only when it is above zero.
   */
  private int schemaCacheDuration = 3600;
  /**
   * Replaced with a new list at the start of each executeWithCache run. It is filled with
   * key-column values only for replicated tables.
   */
  private ArrayList<String> cachedRowKeys;
  /**
   * When true, executeWithCache turns off scanForKeys, noTransient and clearCache and passes the
   * flag on to beginCache.
   */
  private boolean cacheBypass = false;
  
  /**
   * Before the first executeWithCache run this returns a fresh empty list. After that it returns
   * the field's own list, not a copy.
   */
  public ArrayList<String> getCachedRowKeys() {
    return this.cachedRowKeys == null ? new ArrayList() : this.cachedRowKeys;
  }
  
  public CacheManager(JsonConnection props) { this.properties = props; }
  
  /**
   * Reads every row into a PropertyRow keyed by column name and turns each value into a string.
   * Nulls become "", and Dates become GMT "yyyy-MM-dd HH:mm:ss" text when ReportsGMTTime is on
   * (default true). The result set is closed on both the success path and the failure path.
   */
  public static List<ConnectionProperties> readResultSet(ResultSet resultSet, JsonConnection props) throws Exception {
    List<ConnectionProperties> rows;
    try {
      rows = new ArrayList();
      ResultSetMetaData metaData = resultSet.getMetaData();
      // columns may later hold internal names, while tmpColumns keeps the names reported by the
      // driver. Only tmpColumns is used as the row key.
      String[] columns = new String[metaData.getColumnCount()];
      String[] tmpColumns = new String[metaData.getColumnCount()];
      for (int j = 0; j < columns.length; j++) {
        columns[j] = metaData.getColumnName(j + 1);
        tmpColumns[j] = columns[j];
      }
      // With UseInternalName on, each table's column list is fetched at most once through
      // props.getColumnList and kept in colMappings.
      if (ConfigRegistry.current.isEnabled(ConfigKey.UseInternalName)) {
        // table name -> (column name -> internal column name)
        Hashtable<String, Hashtable<String, String>> colMappings = new Hashtable();
        for (int j = 0; j < columns.length; j++) {
          String tableName = metaData.getTableName(j + 1);
          if ((!JsonUtil.isNullOrEmpty(tableName)) && 
            (!JsonUtil.isNullOrEmpty(columns[j]))) {
            // Table names are lower-cased, so columns from "Orders" and "ORDERS" share one lookup.
            tableName = tableName.toLowerCase();
            if (!colMappings.containsKey(tableName)) {
              ContinuationToken colTable = props.getColumnList(null, null, tableName);
              Hashtable<String, String> mapping = new Hashtable();
              for (int colIndex = 0; colIndex < colTable.size(); colIndex++) {
                String fieldName = colTable.getColumnName(colIndex);
                String internalName = colTable.getColumnAttribute(colIndex, "internalcolumnname");
                if ((!JsonUtil.isNullOrEmpty(fieldName)) && 
                  (!JsonUtil.isNullOrEmpty(internalName))) {
                  mapping.put(fieldName, internalName);
                }
              }
              colMappings.put(tableName, mapping);
            }
            // Only columns that have a non-empty internal name are renamed in columns. For
            // example, "Name" mapped to "n_1" sets columns[j] to "n_1" while tmpColumns[j] stays
            // "Name".
            if ((colMappings.containsKey(tableName)) && colMappings.get(tableName).containsKey(columns[j])) {
              tmpColumns[j] = columns[j];
              columns[j] = colMappings.get(tableName).get(columns[j]);
            }
          }
        }
      }
      while (resultSet.next()) {
        PropertyRow nextRow = new PropertyRow();
        // PropertyRow matches names without regard to case.
        for (int i = 0; i < columns.length; i++) {
          String colName = columns[i];
          Object value = resultSet.getObject(i + 1);
          // A row never holds null, so an empty string and SQL NULL read back the same.
          if (value == null) {
            value = "";
          }
          String tmp = tmpColumns[i];
          String v = null;
          v = value.toString();
          // java.sql.Timestamp and java.sql.Date are subclasses of java.util.Date, so they take
          // this path too. When ReportsGMTTime is false, the toString() text from above is kept.
          if ((value instanceof Date)) {
            Date dt = (Date)value;
            if (ConfigRegistry.current.getBoolean(ConfigKey.ReportsGMTTime, true)) {
              v = new DateTime(dt).format("yyyy-MM-dd HH:mm:ss", true);
            }
          }
          // The key is the original column name, so internal-name mapping never changes the keys
          // written to the row.
          nextRow.setValue(tmp, v);
        }
        rows.add(nextRow);
      }
    } catch (Throwable ex) {
      try {
        resultSet.close();
      } catch (Exception closeEx) {}
      throw ex;
    }
    // The cast holds because rows was created as an ArrayList. A close failure on this path is
    // ignored, and the rows are still returned.
    ArrayList<ConnectionProperties> result = null;
    try {
      result = (ArrayList<ConnectionProperties>)rows;
      resultSet.close();
    } catch (Exception ex) {}
    return result;
  }

  /**
   * With the SQLite driver a cache connection is always created. With any other driver except
   * embedded Derby, a missing CacheConnection throws. For example, a PostgreSQL driver with no
   * CacheConnection fails here. For Derby, getCacheConnection builds a URL from the cache
   * location, so conn is non-empty.
   */
  public void initCache()
    throws Exception
  {
    String drvr = getCacheDriver();
    String conn = getCacheConnection();
    boolean useSQLiteCache = JsonUtil.equalsIgnoreCase(drvr, "cdata.android.sqlite");
    if (useSQLiteCache) {
      this.cacheDb = createCacheConnection();
    } else {
      if ((!drvr.equalsIgnoreCase("org.apache.derby.jdbc.EmbeddedDriver")) && 
        (JsonUtil.isNullOrEmpty(conn))) {
        throw ExceptionFactory.create("ConnectionException", "The Cache Connection property was not set.", new Object[0]);
      }
      if (!JsonUtil.isNullOrEmpty(conn)) {
        this.cacheDb = createCacheConnection();
      }
    }
  }

  /**
   * Closes defaultDb, shuts down cacheDb, closes metadataCache, then closes tempDb. The first
   * three calls are not guarded, so an exception from one of them propagates and the later
   * resources stay open.
   */
  public void closeResources()
    throws Exception
  {
    if (this.defaultDb != null) {
      this.defaultDb.close();
    }
    if (this.cacheDb != null) {
      this.cacheDb.shutdown();
    }
    if (this.metadataCache != null) {
      this.metadataCache.close();
    }
    if (this.tempDb != null) {
      // A failure to close tempDb is logged at level 3 and rethrown as a CacheException.
      try {
        this.tempDb.close();
      } catch (Exception ex) {
        String message = "Temp database failed to close. Error: " + JsonUtil.getMessage(ex);
        this.properties.log(message, 3);
        throw new CacheException(
          ExceptionFactory.format("Temp database creation failed. Error: {0}", new Object[] {JsonUtil.getMessage(ex)}));
      }
      this.properties.log("Temp database closed successfully.", 3);
    }
  }

  /**
   * The database file is cache.db under CacheLocation, opened through the SQLite driver class from
   * DriverRegistry and attached to this connection's properties.
   */
  public void initSqliteDb()
    throws Exception
  {
    String loc = getCacheLocation();
    String db = JsonUtil.combinePath(loc, "cache.db");
    if (this.sqliteDb == null) {
      this.sqliteDb = new CacheDatabase(DriverRegistry.sqlite.getDriverClassName(), "jdbc:sqlite://" + db);
      this.sqliteDb.attach(this.properties);
    }
  }

  /**
   * With recompute false, the key is refreshed only when one already exists, so an empty key stays
   * empty. The key is the connection string plus ";name=hashCode" for each non-string property.
   * For example, an Integer 5 stored under "Foo" appends ";Foo=5", so connections holding
   * different objects get different keys.
   */
  public void updateConnectionKey(boolean recompute)
  {
    if ((!recompute) && (JsonUtil.isNullOrEmpty(this.cacheKey))) {
      return;
    }
    String connKey = this.properties.getConnectionString(true);
    for (String prop : this.properties.getNames())
    {
      Object propValue = this.properties.getRawProperty(prop);
      if (!(propValue instanceof String)) {
        connKey = connKey + ";" + prop + "=" + propValue.hashCode();
      }
    }
    this.cacheKey = connKey;
  }

  public int getQueryCacheLevel()
  {
    return this.queryCacheLevel;
  }

  /**
   * QueryCache must parse as an int. Any level above zero attaches the shared QueryResultCache for
   * the current cacheKey, creating it if absent. The cache is looked up under whatever cacheKey
   * holds at call time.
   */
  public void loadCacheSettings()
    throws Exception
  {
    String cacheVal = this.properties.getProperty("querycache");
    if ((cacheVal != null) && (cacheVal.length() > 0)) {
      this.queryCacheLevel = 0;
      try {
        this.queryCacheLevel = Integer.parseInt(cacheVal);
      }
      catch (Exception localException) {
        throw ExceptionFactory.create("ConnectionException", "The QueryCache property requires a numeric value.", new Object[0]);
      }
      
      if (this.queryCacheLevel > 0) {
        this.queryCache = QueryResultCache.get(this.cacheKey);
        if (this.queryCache == null) {
          this.queryCache = QueryResultCache.create(this.cacheKey);
        }
      }
    }
    
    // SchemaCacheDuration must be an integer, and 0 is stored as given. With 0,
    // getCachedProcedures skips its lookup entirely.
    cacheVal = this.properties.getProperty("schemacacheduration");
    if ((cacheVal != null) && (cacheVal.length() > 0)) {
      this.schemaCacheDuration = 0;
      try {
        this.schemaCacheDuration = Integer.parseInt(cacheVal);
      }
      catch (Exception localException1) {
        throw ExceptionFactory.create("ConnectionException", "The SchemaCacheDuration property requires an integer value.", new Object[0]);
      }
    }
  }

  /**
   * Handles BEGIN, COMMIT and ROLLBACK first, each returning an update count of 0. Next, a
   * transaction id swaps db for that open transaction's database. A cache name is then mapped, a
   * command without a query returns 0, and anything else is cached through executeWithCache.
   * Transaction ids match case-insensitively because they are upper-cased.
   */
  public ResultSetWrapper executeStatement(String catalogSql, CacheDatabase db, CacheCommand tree, QueryParams qp)
    throws Exception
  {
    // This is the connection's own CacheManager. beginTransaction creates the transaction database
    // from its settings.
    CacheManager cacheMan = this.properties.getMetadataCache();
    
    if (tree.isBeginTransaction()) {
      return beginTransaction(cacheMan, tree);
    }
    if (tree.isCommit()) {
      return commitTransaction(tree);
    }
    if (tree.isRollback()) {
      return rollbackTransaction(tree);
    }

    if (!JsonUtil.isNullOrEmpty(tree.getTransactionId())) {
      db = transactions.get(tree.getTransactionId().toUpperCase());
      if (db == null) {
        throw ExceptionFactory.create("ExecutionException", "The transaction [{0}] does not exist.", new Object[] {tree
          .getTransactionId() });
      }
    }

    // The table-to-cache-name mapping is recorded on db before any query runs, so the rows land in
    // the mapped cache table.
    if (tree.hasCacheName()) {
      recordCacheKey(db, tree);
    }

    if (tree.getQuery() == null) {
      return new UpdateCountResult(0);
    }
    
    return executeWithCache(catalogSql, db, tree, qp);
  }

  /**
   * Runs the generated SQL against the source. If the cache database already has the table, rows
   * are streamed through beginUpdate, updateRow and endUpdate(true). If the table is absent, it
   * returns 0 without touching the cache, and the finally block still closes rs. On failure
   * endUpdate(false) runs and the exception is rethrown.
   */
  public ResultSetWrapper updateCache(String originalQuery, CacheDatabase cacheDbConn, CacheCommand tree, QueryParams qp)
    throws Exception
  {
    int updateCount = 0;
    StatementFactory factory = null;
    AbstractStatement statement = null;
    ResultSetWrapper rs = null;
    String sql = SqlGenerator.getInstance().generate(tree.getQuery());
    TableReference tableRef = tree.getTable();
    
    factory = new StatementFactory();
    statement = factory.createStatement(this.properties, 1, sql);
    
    try
    {
      rs = statement.execute(qp);
      if (cacheDbConn.hasTable(tableRef)) {
        // PreserveCache on the command overrides both the settings flag and the command's
        // ClearCache flag. For example, clearCache in the settings plus PreserveCache on the
        // command gives false.
        boolean clearCache = (tree.isPreserveCache() == false) && ((cacheDbConn
          .getSettings().clearCache) || (tree.isClearCache()));
        boolean classicCacheMode = (tree.isClassicMode()) || (cacheDbConn.getSettings().classicMode);
        cacheDbConn.beginUpdate(tableRef, statement.getQuery().getStatement(), rs.getColumns(), clearCache, classicCacheMode);
        while (rs.next()) {
          cacheDbConn.updateRow(rs);
          // Only rows for which the cache reports affected rows above zero are counted.
          updateCount = cacheDbConn.getAffectedRows() > 0 ? updateCount + 1 : updateCount;
        }
        cacheDbConn.endUpdate(true);
      } else {
        return new UpdateCountResult(updateCount);
      }
    } catch (Exception ex) {
      cacheDbConn.endUpdate(false);
      throw ex;
    } finally {
      if (rs != null) {
        rs.close();
      }
    }
    return new UpdateCountResult(updateCount);
  }

  /**
   * Each call builds a new CacheDatabase from the current driver, connection string, database
   * type, settings and schema. getCacheDbType throws on an unrecognized CacheDBType before
   * anything is created.
   */
  public CacheDatabase createCacheConnection()
    throws Exception
  {
    CacheDatabase sec = new CacheDatabase(getCacheDriver(), 
      getCacheConnection(), 
      getCacheDbType(), 
      getCacheSettings(), 
      getCacheSchema());
    sec.attach(this.properties);
    sec.owner = this.properties;
    return sec;
  }
  
  /**
   * Mirrors the level into the QueryCache property, for example setQueryCacheLevel(2) stores "2",
   * and passes null when the level is zero or below. It attaches the shared query cache when the
   * level is above zero and drops the reference otherwise.
   */
  public void setQueryCacheLevel(int value) throws Exception {
    if (this.queryCacheLevel != value) {
      this.queryCacheLevel = value;
      this.properties.setProperty("QueryCache", this.queryCacheLevel > 0 ? value + "" : null);
    }
    if (this.queryCacheLevel > 0) {
      if (this.queryCache == null) {
        this.queryCache = QueryResultCache.get(this.cacheKey);
        if (this.queryCache == null) {
          this.queryCache = QueryResultCache.create(this.cacheKey);
        }
      }
    } else {
      this.queryCache = null;
    }
  }

  /**
   * Keys are upper-cased, so "abc" and "ABC" return the same Object for callers to synchronize on.
   */
  public static Object getMutex(String key)
  {
    synchronized (lock)
    {
      Object mut = null;
      key = key.toUpperCase();
      
      if (mutexes.containsKey(key)) {
        mut = mutexes.get(key);
      } else {
        mut = new Object();
        mutexes.put(key, mut);
      }
      return mut;
    }
  }

  /**
   * Returns false without touching the database when conn or rows are null, rows are empty, or
   * tblName is null. If the table exists, rows whose tablename column equals cacheTbl are deleted
   * first, then all rows are inserted through insertRows. Any exception inside the try yields
   * false.
   */
  public boolean replaceRows(CacheSession conn, TableReference tblName, List<ConnectionProperties> rs, String cacheTbl)
  {
    boolean inserted = false;
    if ((conn == null) || (rs == null) || (rs.size() == 0) || (tblName == null) || (tblName
      .equals(""))) {
      return false;
    }
    
    // The two case flags are applied in turn, so when both are set the name ends up lower-case.
    if (getCacheSettings().upperCaseNames) {
      cacheTbl = cacheTbl.toUpperCase();
    }
    if (getCacheSettings().lowerCaseNames) {
      cacheTbl = cacheTbl.toLowerCase();
    }
    try
    {
      if (CacheSql.tableExists(conn, tblName, getCacheSchema()))
      {
        // Single quotes are doubled. For example, O'Brien becomes tablename = 'O''Brien'.
        if ((cacheTbl != null) && (cacheTbl.length() > 0)) cacheTbl = "tablename = '" + cacheTbl.replace("'", "''") + "'";
        CacheSql.execute(conn, JsonUtil.format("DELETE FROM {0} WHERE ({1})", new String[] {conn
          .quoteTable(tblName), cacheTbl }));
      }
      
      inserted = insertRows(conn, tblName, rs);
    } catch (Exception localException) {
      inserted = false;
    }
    return inserted;
  }
  
  /**
   * Forwards to logCacheState with this instance's cacheKey, which invalidates the shared
   * MetadataCache entry and logs the change at level 2.
   */
  public void setCacheState(String catalog, String schema, int flags, int state) {
    logCacheState(this.cacheKey, catalog, schema, flags, state);
  }
  
  public void cacheCatalogs(String[] ds) { logCachedCatalogs(this.cacheKey, ds); }
  
  /**
   * A null result means the shared cache returned no catalogs for this key within
   * schemaCacheDuration.
   */
  public String[] getCatalogs() {
    return getCachedCatalogs(this.cacheKey, this.schemaCacheDuration);
  }
  
  public void cacheSchemas(String catalog, ColumnInfo[] schemas) { logCachedSchemas(this.cacheKey, catalog, schemas); }
  
  public ColumnInfo[] getSchemas(String catalog)
  {
    return getCachedSchemas(this.cacheKey, catalog, this.schemaCacheDuration);
  }
  
  /**
   * The stype value picks tables or views inside storeTables; any other SchemaType is ignored
   * there.
   */
  public void cacheTables(String cataglog, String schema, ProcedureInfo[] metadata, SchemaType stype) {
    storeTables(this.cacheKey, cataglog, schema, metadata, stype);
  }
  
  public ProcedureInfo[] getTables(ColumnInfo schema, String table, SchemaType stype) { return getCachedTables(this.cacheKey, schema, table, stype, this.schemaCacheDuration); }
  
  /**
   * The argument order changes here, because getCachedProcedures takes schema and table before the
   * key.
   */
  public PrimaryKeyInfo[] getProcedures(ColumnInfo schema, String table) {
    return getCachedProcedures(schema, table, this.cacheKey, this.schemaCacheDuration);
  }
  
  public void cacheProcedures(String catalog, String schema, PrimaryKeyInfo[] metadata) { storeProcedures(this.cacheKey, catalog, schema, metadata); }
  
  public void cacheColumns(String catalog, String schema, String table, TableInfo[] columns)
  {
    storeColumns(this.cacheKey, catalog, schema, table, columns);
  }
  
  public void clearColumns(String catalog, String schema, String table) { clearColumnCache(this.cacheKey, catalog, schema, table); }

  /**
   * cacheType is passed unchanged to MetadataCache.clear for this key only.
   */
  public void clearCache(String cacheType) { getCacheFor(this.cacheKey, this.properties).clear(cacheType); }
  
  public void cacheIndexes(TableReference tblName, ForeignKeyInfo[] metadata) {
    storeIndexes(this.cacheKey, tblName, metadata);
  }
  
  public void cacheProcedureParams(TableReference procName, ProcedureParameterMetadata[] metadata) { storeProcedureParams(this.cacheKey, procName, metadata); }
  
  public TableInfo[] getColumns(String catalog, String schema, String table)
  {
    return getCachedColumns(this.cacheKey, catalog, schema, table, this.schemaCacheDuration);
  }
  
  public ForeignKeyInfo[] getIndexes(TableReference tblName) { return getCachedIndexes(this.cacheKey, tblName, this.schemaCacheDuration); }
  
  public ProcedureParameterMetadata[] getProcedureParams(TableReference procName) {
    return getCachedProcedureParams(this.cacheKey, procName, this.schemaCacheDuration);
  }

  // true if the QueryFullMetadata setting names one of the flagged metadata kinds
  public boolean hasFullMetadata(int cacheType)
  {
    // Every configured name is checked against every bit set in cacheType, with case-sensitive
    // equals. For example, cacheType 32 (FLAG_COLUMNS) with a setting of {"Tables","Columns"}
    // returns true at "Columns". A missing setting returns false.
    String[] fullMetadataSetting = ConfigRegistry.current.getStringArray(ConfigKey.QueryFullMetadata, 
      (String[])null);
    if (fullMetadataSetting != null) {
      for (String dataType : fullMetadataSetting) {
        if ((0x1 & cacheType) > 0) {
          if (dataType.equals("Catalogs")) {
            return true;
          }
        }
        if ((0x2 & cacheType) > 0) {
          if (dataType.equals("Schemas")) {
            return true;
          }
        }
        if ((0x4 & cacheType) > 0) {
          if (dataType.equals("Tables")) {
            return true;
          }
        }
        if ((0x8 & cacheType) > 0) {
          if (dataType.equals("Views")) {
            return true;
          }
        }
        if ((0x10 & cacheType) > 0) {
          if (dataType.equals("Procedures")) {
            return true;
          }
        }
        if ((0x20 & cacheType) > 0) {
          if (dataType.equals("Columns")) {
            return true;
          }
        }
        if ((0x40 & cacheType) > 0) {
          if (dataType.equals("Indexes")) {
            return true;
          }
        }
        if ((cacheType & 0x80) > 0) {
          if (dataType.equals("SPParameters")) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  /**
   * Returns true exactly when the shared MetadataCache for this key reports no cached tables.
   */
  public boolean isCacheValid()
  {
    return !getCacheFor(this.cacheKey, this.properties).hasCachedTables();
  }
  
  /**
   * Created on first use and attached to this connection's properties; later calls return the same
   * repository.
   */
  public MetadataRepository getMetadataCache()
  {
    if (this.metadataCache == null) {
      this.metadataCache = new MetadataRepository(null);
      this.metadataCache.attach(this.properties);
    }
    return this.metadataCache;
  }

  /**
   * Builds an embedded Derby database with transactions turned off. The location defaults to
   * ":memory:" and is followed by 'C' and the instance id. For example, instance id 42 gives
   * "jdbc:derby:memory:C42;create=true". A custom TempDBLocation value is inserted verbatim right
   * after "jdbc:derby". On failure it logs at level 3 and throws a ConnectionException.
   */
  public CacheDatabase createTempDb()
    throws Exception
  {
    String tempOp = this.properties.getProperty("tempdblocation");
    try {
      if ((tempOp == null) || (tempOp.length() <= 0)) {
        tempOp = ":memory:";
      }
      String timestamp = 'C' + this.properties.getInstanceId();
      this.tempDb = new CacheDatabase("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby" + tempOp + timestamp + ";create=true");
      this.tempDb.attach(this.properties);
      CacheSettings css = new CacheSettings();
      css.useTransactions = false;
      this.tempDb.setSettings(css);
      this.tempDb.open();
    } catch (Exception ex) {
      String message = "Temp database creation failed. Error: " + JsonUtil.getMessage(ex);
      this.properties.log(message, 3);
      throw ExceptionFactory.create("ConnectionException", "Temp database creation failed. Error: {0}", new Object[] { JsonUtil.getMessage(ex) });
    }
    this.properties.log("Temp database created successfully.", 3);
    return this.tempDb;
  }

  /**
   * Expires every MetadataCache in the shared table, not only this key's, and does nothing when
   * schemaCacheDuration is zero or below.
   */
  public void refreshCache()
  {
    applyCacheDuration(this.schemaCacheDuration);
  }
  
  /**
   * Any exception from CacheSql.open is swallowed and null is returned. replaceRows and selectRows
   * treat a null session as a no-op.
   */
  public CacheSession openCacheDb(String db, String conn) {
    CacheSession rsmd = null;
    try {
      rsmd = CacheSql.open(db, conn, getCacheSettings());
    }
    catch (Exception localException) {}
    return rsmd;
  }
  
  public void closeConnection(CacheSession connection) throws SQLException
  {
    if (connection != null) {
      connection.close();
    }
  }

  /**
   * Returns null for a null table, an empty schema or a null session, and an empty list when the
   * table does not exist. If reading fails, the collected rows are discarded and the cache table
   * is dropped, so a later insertRows creates it again.
   */
  public List<ConnectionProperties> selectRows(CacheSession conn, TableReference tblName, String cacheTbl)
  {
    List<ConnectionProperties> cacheTbls = new ArrayList();
    if ((tblName == null) || (tblName.getSchema().length() == 0) || (conn == null)) {
      return null;
    }
    if (cacheTbl == null) {
      cacheTbl = "";
    }
    
    String table = tblName.getName();
    // Unlike replaceRows, upper case wins here when both case flags are set, because of the
    // else-if.
    if (getCacheSettings().upperCaseNames) {
      table = table.toUpperCase();
      cacheTbl = cacheTbl.toUpperCase();
    } else if (getCacheSettings().lowerCaseNames) {
      table = table.toLowerCase();
      cacheTbl = cacheTbl.toLowerCase();
    }
    
    // The adjusted name is used for both name arguments of the new reference.
    tblName = new TableReference(tblName
      .getCatalog(), tblName.getSchema(), table, table);
    
    try
    {
      if (CacheSql.tableExists(conn, tblName, getCacheSchema()))
      {
        // The column identifier is quoted through the session here, and quotes in the value are
        // doubled.
        if ((cacheTbl != null) && (cacheTbl.length() > 0)) cacheTbl = conn.quoteIdentifier("tablename") + "= '" + cacheTbl.replace("'", "''") + "'";

        conn.executeQuery(CacheSql.buildSelect(conn, tblName, cacheTbl), false);
        conn.readResults();
        while (conn.next()) {
          PropertyRow cacheRow = new PropertyRow();
          // PropertyRow matches names without regard to case.
          int cols = conn.getColumnCount();
          for (int j = 0; j < cols; j++) {
            Object val = conn.getValue(j);
            if (val == null) {
              val = "";
            }
            // Every value is stored as a string, with null stored as "".
            cacheRow.setValue(conn.getColumnName(j), val.toString());
          }
          cacheTbls.add(cacheRow);
        }
      }
    } catch (Exception localException1) {
      cacheTbls.clear();
      try {
        CacheSql.dropTable(conn, tblName);
      } catch (Exception localException2) {}
    }
    return cacheTbls;
  }

  /**
   * Columns come from the first row's names. A missing table is created with each column as the
   * session's string type of length 2000. Each row is then written with one parameterized INSERT.
   * For example, names {id, name} give INSERT INTO t (id,name) VALUES (?,?), with each name passed
   * through quoteIdentifier.
   */
  public boolean insertRows(CacheSession conn, TableReference tblName, List<ConnectionProperties> rs)
    throws SQLException
  {
    String table = tblName.getName();
    if (getCacheSettings().upperCaseNames) {
      table = table.toUpperCase();
    } else if (getCacheSettings().lowerCaseNames) {
      table = table.toLowerCase();
    }
    tblName = new TableReference(tblName
      .getCatalog(), tblName.getSchema(), table, table);
    boolean inserted = false;
    conn.reset();
    if ((conn == null) || (rs == null) || (rs.size() == 0) || (tblName == null) || (tblName
      .equals(""))) {
      return false;
    }
    try
    {
      String createSql = "";
      String sql = "";
      String q = "";
      Vector<Object> values = new Vector();
      ConnectionProperties crow = (ConnectionProperties)rs.get(0);
      for (String colName : crow.getNames()) {
        // The separator check looks at sql, so a comma is added to all three lists before every
        // column after the first.
        if (!sql.equals("")) {
          createSql = createSql + ",";
          sql = sql + ",";
          q = q + ",";
        }
        // values keeps the column order, so each row's parameters line up with the INSERT column
        // list.
        values.add(colName);
        createSql = createSql + conn.quoteIdentifier(colName) + " " + conn.getTypeName("string", 2000);
        sql = sql + conn.quoteIdentifier(colName);
        q = q + "?";
      }
      sql = "INSERT INTO " + conn.quoteTable(tblName) + " (" + sql + ") VALUES (" + q + ")";
      createSql = "CREATE TABLE " + conn.quoteTable(tblName) + " (" + createSql + ")";
      
      try
      {
        if (!CacheSql.tableExists(conn, tblName, getCacheSchema())) {
          CacheSql.execute(conn, createSql);
        }
        
        for (ConnectionProperties insertRow : rs)
        {
          Vector<Object> record = new Vector();
          for (int j = 0; j < values.size(); j++) {
            record.add(insertRow.get((String)values.get(j)));
          }
          
          CacheSql.executeWithParameters(conn, sql, record);
        }
      } catch (Throwable localThrowable1) { throw localThrowable1; }
      
      inserted = true;
    } catch (Exception localException) {
      if (conn != null) {
        CacheSql.dropTable(conn, tblName);
      }
    }
    return inserted;
  }

  /**
   * A global location wins, then the user location; otherwise the path falls back to the jar or
   * class folder name. Remote config locations skip both.
   */
  public String getCacheFilePath()
    throws JsonException
  {
    this.properties.ensureInitialized();
    String cacheLoc = "";
    String configLoc = this.properties.getConnectionLocation();
    String globalCacheLoc = JsonUtil.getGlobalLocation(configLoc);
    String userCacheLoc = this.properties.resolvePath(this.properties
      .getConnectionLocation(), false);
    // A remote configuration location clears both candidates, so the path falls back to the
    // jar-derived name.
    if (JsonUtil.isRemotePath(configLoc)) {
      globalCacheLoc = "";
      userCacheLoc = "";
    }
    if (!JsonUtil.isNullOrEmpty(globalCacheLoc)) {
      return JsonUtil.combinePath(globalCacheLoc, this.defaultCacheName);
    }
    if (!JsonUtil.isNullOrEmpty(userCacheLoc)) {
      return JsonUtil.combinePath(userCacheLoc, this.defaultCacheName);
    }
    
    // name of the jar or class folder, without extension
    try
    {
      // For example, a code source of /opt/app/lib/driver.jar becomes opt/app/lib/driver.jar, then
      // driver.jar, then driver. A class folder such as /work/classes/ becomes classes.
      cacheLoc = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
      // URL decoding turns escapes such as %20 back into spaces before the name is taken.
      cacheLoc = URLDecoder.decode(cacheLoc, "UTF-8");
      if ((cacheLoc.startsWith("\\")) || (cacheLoc.startsWith("/"))) {
        cacheLoc = cacheLoc.substring(1);
      }
      cacheLoc = new File(cacheLoc).getName();
      int qm = cacheLoc.lastIndexOf('.');
      if (qm > -1) {
        cacheLoc = cacheLoc.substring(0, qm);
      }
    } catch (Exception ex) {
      // Any failure, such as a null code source, leaves an empty name, which is then passed to
      // resolvePath.
      cacheLoc = "";
    }
    
    cacheLoc = this.properties.resolvePath(cacheLoc, true);
    String defaultCacheLoc = cacheLoc;
    boolean isLocAccessible = true;

    // probe whether the location can be created
    synchronized (lock) {
      File fil = new File(cacheLoc);
      if (!fil.exists()) {
        try {
          isLocAccessible = fil.createNewFile();
        } catch (Exception ex) {}finally {
          if (fil.exists()) {
            try {
              fil.delete();
            }
            catch (Exception localException) {}
          }
        }
        isLocAccessible = isLocAccessible || fil.exists();
      }
      
      // The location counts as inaccessible only when the probe failed and the file is neither
      // readable nor writable.
      isLocAccessible = (!isLocAccessible) && 
        (!fil.canRead()) && 
        (!fil.canWrite()) ? false : true;
    }

    if (!isLocAccessible) {
      cacheLoc = defaultCacheLoc;
    }
    
    return cacheLoc;
  }

  /**
   * CacheDriver wins. Otherwise CacheProvider is used, replaced by the SQLite driver name when the
   * connection builder's name matches the checked literal, ignoring case. If nothing is set,
   * embedded Derby is used.
   */
  public String getCacheDriver()
  {
    String drvr = null;
    drvr = this.properties.getProperty("cachedriver");
    if (JsonUtil.isNullOrEmpty(drvr)) {
      drvr = this.properties.getProperty("cacheprovider");
      String connectionProvider = this.properties.getConnectionStringBuilder().getName();
      
      if ((!JsonUtil.isNullOrEmpty(connectionProvider)) && 
        (JsonUtil.equalsIgnoreCase(connectionProvider, "Android JDBC Driver"))) {
        drvr = "cdata.android.sqlite";
      }
    }
    if ((drvr == null) || (drvr.length() <= 0)) {
      drvr = "org.apache.derby.jdbc.EmbeddedDriver";
    }
    
    return drvr;
  }

  /**
   * An explicit CacheConnection is returned as given. For Derby, the CacheLocation, or else
   * getCacheFilePath, becomes "jdbc:derby:<loc>;create=true", and a computed path is stored back
   * into cachelocation so later calls reuse it. For SQLite, the location or "cache.db" is
   * returned. Other drivers return the raw property value.
   */
  public String getCacheConnection()
    throws JsonException
  {
    String drvr = getCacheDriver();
    String conn = this.properties.getProperty("cacheconnection");
    if (JsonUtil.isNullOrEmpty(conn)) {
      if (drvr.toLowerCase().equals("org.apache.derby.jdbc.EmbeddedDriver".toLowerCase())) {
        String loc = getCacheLocation();
        if (JsonUtil.isNullOrEmpty(loc)) {
          loc = getCacheFilePath();
          this.properties.setProperty("cachelocation", loc);
        }
        conn = "jdbc:derby:" + loc + ";create=true";
      } else if (JsonUtil.equalsIgnoreCase(drvr, "cdata.android.sqlite")) {
        String file = getCacheLocation();
        if (JsonUtil.isNullOrEmpty(file)) {
          conn = "cache.db";
        } else {
          conn = file;
        }
      }
    }
    return conn;
  }

  public String getCacheLocation()
  {
    return JsonConnection.expandLocation(this.properties.getProperty("cachelocation"));
  }
  
  /**
   * Settings are parsed again from the connection string on every call, and a parse failure falls
   * back to default CacheSettings. Repeated calls, as in selectRows, parse repeatedly.
   */
  public CacheSettings getCacheSettings() {
    CacheSettings settings = null;
    try {
      settings = CacheSettings.parse(this.properties.getConnectionString(false));
    } catch (Exception localException) {
      settings = new CacheSettings();
    }
    return settings;
  }
  
  public String getCacheSchema() { return this.properties.getProperty("cacheschema"); }
  
  /**
   * The MetadataCache entry is invalidated before the level-2 log line is written. Null catalog or
   * schema values print as <NULL>.
   */
  private void logCacheState(String key, String catalog, String schema, int flag, int state) {
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    metaCache.invalidate(catalog, schema, flag, state);
    StringBuilder b = new StringBuilder();
    b.append("Catalog [").append(catalog == null ? "<NULL>" : catalog).append("], Schema [")
      .append(schema == null ? "<NULL>" : schema).append("], ")
      .append("Object Type : [").append(flag).append("], State [")
      .append(state).append("]");
    this.properties.log("Caching State changed to" + b.toString(), 2);
  }
  
  private void logCachedCatalogs(String key, String[] catalogs)
  {
    if ((catalogs == null) || (catalogs.length == 0)) {
      return;
    }
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    metaCache.addPaths(catalogs);
    this.properties.log("Caching " + catalogs.length + " catalogs.", 2);
  }
  
  private String[] getCachedCatalogs(String key, int duration) {
    String[] catalogs = null;
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    catalogs = metaCache.getPaths(duration);
    if (catalogs != null) {
      this.properties.log("Retrieved " + catalogs.length + " cached catalog.", 2);
    }
    return catalogs;
  }
  
  /**
   * These placeholders are used only in log messages, never in cache keys.
   */
  private String catalogOrPlaceholder(String catalog)
  {
    if (catalog == null) {
      return "(NoCatalogSpecified)";
    }
    return catalog;
  }
  
  private String schemaOrPlaceholder(String schema)
  {
    if (schema == null) {
      return "(NoSchemaSpecified)";
    }
    return schema;
  }
  
  /**
   * Nothing is stored for empty schemas or a null or empty catalog, so schemas without a catalog
   * are never cached.
   */
  private void logCachedSchemas(String key, String catalog, ColumnInfo[] schemas)
  {
    if ((schemas == null) || (schemas.length == 0)) return;
    if ((catalog == null) || (catalog.length() == 0)) {
      return;
    }
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    metaCache.putSchemas(catalog, schemas);
    this.properties.log("Caching " + schemas.length + " schemas of the catalog " + catalogOrPlaceholder(catalog) + ".", 2);
  }
  
  /**
   * A clone of the cached array is returned, so callers can replace elements without changing the
   * cache. The clone is shallow, so the elements themselves are shared.
   */
  private ColumnInfo[] getCachedSchemas(String key, String catalog, int duration)
  {
    ColumnInfo[] retval = null;
    String searchCatalog = null;
    searchCatalog = catalog == null ? null : catalog;
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    retval = metaCache.getSchemas(searchCatalog, duration);
    if (retval != null) {
      retval = retval.clone();
      this.properties.log("Retrieved " + retval.length + " cached schema of the catalog " + catalogOrPlaceholder(catalog) + ".", 2);
    }
    
    return retval;
  }
  
  /**
   * A null array is ignored, but an empty array is still stored. ST_TABLE goes to putTables and
   * ST_VIEW to putTableAttributes; other types are ignored.
   */
  private void storeTables(String key, String catalog, String schema, ProcedureInfo[] tables, SchemaType type) {
    if (tables == null) {
      return;
    }
    MetadataCache metaCache = getCacheFor(key, this.properties);
    if (type == SchemaType.ST_TABLE)
    {
      metaCache.putTables(catalog, schema, tables);
      StringBuilder b = new StringBuilder();
      b.append("Caching ").append(tables.length).append(" tables for ").append(catalogOrPlaceholder(catalog)).append(".")
        .append(schemaOrPlaceholder(schema));
      this.properties.log(b.toString(), 2);
    } else if (type == SchemaType.ST_VIEW)
    {
      metaCache.putTableAttributes(catalog, schema, tables);
      StringBuilder b = new StringBuilder();
      b.append("Caching ").append(tables.length).append(" views for ").append(catalogOrPlaceholder(catalog)).append(".").append(schemaOrPlaceholder(schema));
      this.properties.log(b.toString(), 2);
    }
  }
  
  /**
   * A null array is ignored, and an empty array is stored and logged as 0 procedures.
   */
  private void storeProcedures(String key, String catalog, String schema, PrimaryKeyInfo[] procedures)
  {
    if (procedures == null) {
      return;
    }
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    metaCache.putProcedures(catalog, schema, procedures);
    StringBuilder b = new StringBuilder();
    b.append("Caching ").append(procedures.length).append(" procedure for ").append(catalogOrPlaceholder(catalog)).append(".").append(schemaOrPlaceholder(schema));
    this.properties.log(b.toString(), 2);
  }
  
  /**
   * Empty columns or an empty table name store nothing. When QueryFullMetadata names Columns, the
   * catalog and schema are first resolved through the MetadataCache against the first column's own
   * catalog and schema. Otherwise the raw values build the key.
   */
  private void storeColumns(String key, String catalog, String schema, String table, TableInfo[] columns)
  {
    if ((columns == null) || (columns.length == 0)) {
      return;
    }
    if (JsonUtil.isNullOrEmpty(table)) {
      return;
    }
    MetadataCache metaCache = getCacheFor(key, this.properties);
    if (hasFullMetadata(32)) {
      metaCache.putColumns(buildKey(metaCache.resolveCatalog(catalog, columns.length > 0 ? columns[0].getCatalog() : ""), metaCache
        .resolveSchema(schema, columns.length > 0 ? columns[0].getSchema() : ""), table), columns);
    }
    else {
      metaCache.putColumns(buildKey(catalog, schema, table), columns);
    }
    
    // Column, index and parameter caching log at level 5, while catalog, schema, table and
    // procedure caching log at level 2.
    this.properties.log("Caching " + columns.length + " columns of the table " + table + ".", 5);
  }
  
  /**
   * Does nothing for an empty key or table. The key uses the same buildKey form as the unresolved
   * storeColumns path.
   */
  private void clearColumnCache(String key, String catalog, String schema, String table)
  {
    if (!JsonUtil.isNullOrEmpty(key)) {
      if (JsonUtil.isNullOrEmpty(table)) {
        return;
      }
      String tableKey = buildKey(catalog, schema, table);
      MetadataCache mc = getCacheFor(key, this.properties);
      
      mc.removeColumns(tableKey);
      this.properties.log("Clear table " + tableKey + " columns cache.", 5);
    }
  }
  
  /**
   * The key is the qualified name upper-cased, so getCachedIndexes finds it regardless of case.
   */
  private void storeIndexes(String key, TableReference tblName, ForeignKeyInfo[] metadata)
  {
    if ((metadata == null) || (metadata.length == 0)) {
      return;
    }
    if ((tblName == null) || (tblName.getName().length() == 0)) {
      return;
    }
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    metaCache.putIndexes(tblName.getQualifiedName().toUpperCase(), metadata);
    this.properties.log("Caching " + metadata.length + " indexes of the table " + tblName
      .getName() + ".", 5);
  }
  
  /**
   * getQualifiedName is called before the checks, so procName must be non-null. The name is
   * upper-cased for the key, as getCachedProcedureParams does on lookup.
   */
  private void storeProcedureParams(String key, TableReference procName, ProcedureParameterMetadata[] params)
  {
    String procedure = procName.getQualifiedName();
    if ((params == null) || (params.length == 0)) {
      return;
    }
    if ((procedure == null) || (procedure.length() == 0)) {
      return;
    }
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    metaCache.putProcedureParameters(procedure.toUpperCase(), params);
    this.properties.log("Caching " + params.length + " parameters of the procedure " + procedure + ".", 5);
  }
  
  /**
   * Returns null for a null schema, and also for any SchemaType other than table or view.
   */
  private ProcedureInfo[] getCachedTables(String key, ColumnInfo schema, String table, SchemaType type, int duration) {
    if (schema == null) {
      return null;
    }
    ProcedureInfo[] tables = null;
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    if (type == SchemaType.ST_TABLE) {
      tables = metaCache.getTables(schema.getCatalog(), schema.getSchema(), table, duration);
    }
    else if (type == SchemaType.ST_VIEW) {
      tables = metaCache.getTableAttributes(schema.getCatalog(), schema.getSchema(), table, duration);
    }
    
    if (tables != null) {
      this.properties.log("Retrieved " + tables.length + " cached table of " + (schema
        .getCatalog() == null ? "NULL" : schema.getCatalog()) + "." + (schema
        .getSchema() == null ? "NULL" : schema.getSchema()), 2);
    }
    return tables;
  }
  
  /**
   * A duration of 0 skips the lookup, so the result is always null. The other getters pass 0
   * straight to the MetadataCache.
   */
  private PrimaryKeyInfo[] getCachedProcedures(ColumnInfo schema, String table, String key, int duration) {
    if (schema == null) {
      return null;
    }
    PrimaryKeyInfo[] pdMetadata = null;
    if (duration != 0) {
      MetadataCache metaCache = getCacheFor(key, this.properties);
      
      pdMetadata = metaCache.getProcedures(schema.getCatalog(), schema.getSchema(), table, duration);
    }
    
    if (pdMetadata != null) {
      this.properties.log("Retrieved " + pdMetadata.length + " cached procedure of " + (schema
        .getCatalog() == null ? "NULL" : schema.getCatalog()) + "." + (schema
        .getSchema() == null ? "NULL" : schema.getSchema()), 2);
    }
    
    return pdMetadata;
  }
  
  /**
   * Looks up the raw catalog, schema and table key, and returns a shallow clone of any cached
   * array.
   */
  private TableInfo[] getCachedColumns(String key, String catalog, String schema, String table, int duration)
  {
    TableInfo[] columns = null;
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    columns = metaCache.getColumns(buildKey(catalog, schema, table), duration);
    if (columns != null) {
      columns = columns.clone();
      this.properties.log("Retrieved " + columns.length + " cached columns of the table " + (table == null ? "NULL" : table) + ".", 5);
    }
    
    return columns;
  }
  
  /**
   * tblName must be non-null, because its qualified name is upper-cased for the key.
   */
  private ForeignKeyInfo[] getCachedIndexes(String key, TableReference tblName, int duration)
  {
    ForeignKeyInfo[] indexes = null;
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    indexes = metaCache.getIndexes(tblName.getQualifiedName().toUpperCase(), duration);
    if (indexes != null) {
      indexes = indexes.clone();
      this.properties.log("Retrieved " + indexes.length + " cached indexes of the table " + tblName
        .getName() + ".", 5);
    }
    
    return indexes;
  }
  
  private ProcedureParameterMetadata[] getCachedProcedureParams(String key, TableReference procName, int duration) {
    String procedure = procName.getQualifiedName();
    ProcedureParameterMetadata[] params = null;
    MetadataCache metaCache = getCacheFor(key, this.properties);
    
    params = metaCache.getProcedureParameters(procedure.toUpperCase(), duration);
    if (params != null) {
      params = params.clone();
      this.properties.log("Retrieved " + params.length + " cached parameters of the procedure " + procedure + ".", 5);
    }
    
    return params;
  }
  
  /**
   * Iterates the shared table under the lock, so no cache is added during expiry. Only positive
   * durations expire anything.
   */
  private void applyCacheDuration(int duration)
  {
    synchronized (lock) {
      if (duration > 0) {
        for (String key : schemaCaches.keySet()) {
          MetadataCache c = (MetadataCache)schemaCaches.get(key);
          c.expire(duration);
        }
      }
    }
  }

  /**
   * Requires a non-empty id that is not already open. The new cache connection is registered under
   * the upper-cased id and marked keepOpen, so it stays open across statements, then opened with
   * auto-commit off.
   */
  private ResultSetWrapper beginTransaction(CacheManager cacheMan, CacheCommand tree)
    throws Exception
  {
    if ((tree.getTransactionId() == null) || (tree.getTransactionId().length() <= 0)) {
      throw ExceptionFactory.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
    }
    if (transactions.containsKey(tree.getTransactionId().toUpperCase())) {
      throw ExceptionFactory.create("ExecutionException", "Transaction [{0}] is already open.", new Object[] { tree
        .getTransactionId() });
    }
    CacheDatabase trx = cacheMan.createCacheConnection();
    transactions.put(tree.getTransactionId().toUpperCase(), trx);
    trx.keepOpen = true;
    trx.open();
    trx.getConnection().setAutoCommit(false);
    return new UpdateCountResult(0);
  }
  
  /**
   * Commits, closes, then unregisters. If commit throws, the id stays registered, so a rollback
   * can still be issued for it.
   */
  private ResultSetWrapper commitTransaction(CacheCommand tree) throws Exception {
    if ((tree.getTransactionId() == null) || (tree.getTransactionId().length() <= 0)) {
      throw ExceptionFactory.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
    }
    
    CacheDatabase trx = transactions.get(tree.getTransactionId().toUpperCase());
    if (trx == null) {
      throw ExceptionFactory.create("ExecutionException", "The transaction [{0}] does not exist.", new Object[] { tree
        .getTransactionId() });
    }
    trx.commit();
    trx.close();
    transactions.remove(tree.getTransactionId().toUpperCase());
    return new UpdateCountResult(0);
  }
  
  /**
   * Rolls back, closes, then unregisters. Like commit, a failure leaves the id registered.
   */
  private ResultSetWrapper rollbackTransaction(CacheCommand tree) throws Exception {
    if ((tree.getTransactionId() == null) || (tree.getTransactionId().length() <= 0)) {
      throw ExceptionFactory.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
    }
    
    CacheDatabase trx = transactions.get(tree.getTransactionId().toUpperCase());
    if (trx == null) {
      throw ExceptionFactory.create("ExecutionException", "The transaction [{0}] does not exist.", new Object[] { tree
        .getTransactionId() });
    }
    trx.rollback();
    trx.close();
    transactions.remove(tree.getTransactionId().toUpperCase());
    return new UpdateCountResult(0);
  }
  
  /**
   * The mapped reference keeps the catalog and schema and uses the cache name for both name
   * arguments.
   */
  private void recordCacheKey(CacheDatabase db, CacheCommand tree) throws Exception {
    TableReference tblName = tree.getTable();
    String cacheName = tree.getCacheName();
    db.mapTable(tblName, new TableReference(tblName
      .getCatalog(), tblName.getSchema(), cacheName, cacheName));
  }
  
  private ResultSetWrapper executeWithCache(String catalogSql, CacheDatabase db, CacheCommand tree, QueryParams qp) throws Exception {
    int rowCount = 0;
    
    TableReference tblName = tree.getTable();
    SqlGenerator sqlNodeGenerator = SqlGenerator.getInstance();
    // The SQL is generated in the dialect named by the CacheDBType property.
    sqlNodeGenerator = SqlGenerator.forDialect(this.properties.getProperty("cachedbtype"));
    sqlNodeGenerator.append(tree.getQuery());
    String sql = sqlNodeGenerator.build();
    // Incremental commands pass 2 to executeSql and all others pass 0.
    ResultSetWrapper rs = executeSql(sql, qp, tree.isIncremental() ? 2 : 0);
    
    // Each flag is on when it is set either on the command or in CacheSettings.
    CacheSettings ss = getCacheSettings();
    boolean noTransient = (tree.isNoTransient()) || (ss.noTransient);
    boolean scanForKeys = (tree.isScanForKeys()) || (ss.scanForKeys);
    boolean classicCacheMode = (tree.isClassicMode()) || (ss.classicMode);
    // clearCache is always false while scanForKeys is on, and PreserveCache overrides ClearCache.
    // For example, clearCache in the settings alone gives true; adding scanForKeys gives false.
    boolean clearCache = (!scanForKeys) && ((tree.isPreserveCache() == false) && ((ss.clearCache) || 
      (tree.isClearCache())));
    boolean continueOnError = (tree.isContinueOnError()) || (ss.continueOnError);
    boolean rv = false;
    rowCount = 0;
    
    if (cacheBypass)
    {
      scanForKeys = false;
      noTransient = false;
      clearCache = false;
    }
    
    // Live mode applies only to non-incremental commands.
    boolean liveMode = (tree.isLiveMode()) && (!tree.isIncremental());
    cachedRowKeys = new ArrayList();

    try
    {
      if (scanForKeys) {
        // Existing keys are loaded before any row is merged.
        db.loadKeys(tblName);
      }
      
      FromClause root = createResultBlock(sql, rs);
      if (liveMode) {
        // The live updater is attached to the connection's CacheManager's cacheDb, not to db. The
        // finally block always clears it.
        properties.getMetadataCache().cacheDb.liveUpdater = new LiveCacheUpdater(db, rs
          .getColumns(), tree);
        properties.getMetadataCache().cacheDb.liveUpdater.prepare(tree);
        properties.getMetadataCache().cacheDb.keepOpen = true;
      }
      
      db.beginCache(tblName, root, rs.getColumns(), clearCache, classicCacheMode, cacheBypass);
      
      if (noTransient) {
        db.disableTransient();
      }
      StringBuilder stackTrace = new StringBuilder();
      
      // index of the key column whose values are collected for replicated queries
      int index = -1;
      // The first column for which ReplicationKeys.isKeyColumn holds is used. -1 means no keys are
      // collected.
      if (isReplicatedQuery(tblName.getName(), this.properties
        .getProperty("ReplicateQueryIndividualRecords"))) {
        for (int i = 0; i < ReplicationKeys.getColumnCount(rs); i++)
        {
          if (ReplicationKeys.isKeyColumn(db, rs, i)) {
            index = i;
            break;
          }
        }
      }

      // In live mode, processRow reports whether another row follows. Otherwise rs.next() advances
      // after each row.
      boolean hasNext = rs.next();
      while (hasNext) {
        // When the tracked operation stops running, this throws, and the finally block then
        // discards the update through endUpdate(false).
        if ((catalogSql != null) && (!OperationTracker.isRunning(catalogSql))) {
          throw new Exception("Caching operation was interrupted");
        }
        
        if (index != -1) {
          cachedRowKeys.add(ReplicationKeys.getValue(rs, index).toString());
        }
        if (liveMode) {
          hasNext = properties.getMetadataCache().cacheDb.liveUpdater.processRow(rs, true);
        }
        else
        {
          try
          {
            // A plain insert is used only when neither noTransient nor scanForKeys is on;
            // otherwise rows are merged.
            if ((!noTransient) && (!scanForKeys)) {
              db.insertRow(rs);
            } else
              db.mergeRow(rs);
          } catch (Exception ex) {
            // With continueOnError, each failure is recorded with a 1-based row number, such as
            // "Failed to cache row [3] ...", and counting continues. All recorded failures are
            // thrown together after the loop, which discards the whole update.
            if (!continueOnError) throw ex;
            stackTrace.append("Failed to cache row [").append(rowCount + 1)
              .append("] ").append(JsonUtil.getMessage(ex))
              .append(System.getProperty("line.separator"));
          }
          hasNext = rs.next();
        }
        rowCount++;
        OperationTracker.addProgress(catalogSql, 1L);
      }
      
      if (stackTrace.length() > 0) {
        throw new Exception(stackTrace.toString());
      }
    }
    catch (Exception ex) {
      // In classic mode the message reports the rows already processed, for example "... Cache
      // update affected: 5."
      if ((rowCount > 0) && (tree.isClassicMode())) {
        ex = new Exception(JsonUtil.getMessage(ex) + " Cache update affected: " + rowCount + ".");
      }
      this.properties.log("Cache failed: " + JsonUtil.getMessage(ex), 0);
      rv = true;
      
      throw ex;
    } finally {
      try {
        // On failure, an active live updater is aborted, its snapshot is restored if one exists,
        // and it is closed and cleared. On success, complete(false) is called and it is cleared.
        // The inner finally still runs endUpdate, committing only when no failure occurred.
        if (rv) {
          if ((properties.getMetadataCache().cacheDb.liveUpdater != null) && 
            (properties.getMetadataCache().cacheDb.liveUpdater.active)) {
            properties.getMetadataCache().cacheDb.liveUpdater
              .abort();
            if (properties.getMetadataCache().cacheDb.liveUpdater.hasSnapshot) {
              properties.getMetadataCache().cacheDb.liveUpdater
                .restore(properties.getMetadataCache().cacheDb.liveUpdater.snapshot);
            }
            properties.getMetadataCache().cacheDb.liveUpdater.close();
            properties.getMetadataCache().cacheDb.liveUpdater = null;
          }
        } else if (properties.getMetadataCache().cacheDb.liveUpdater != null) {
          properties.getMetadataCache().cacheDb.liveUpdater.complete(false);
          properties.getMetadataCache().cacheDb.liveUpdater = null;
        }
      }
      finally
      {
        db.endUpdate(!rv);
      }
      rs.close();
    }
    
    return new UpdateCountResult(rowCount);
  }
  
  /**
   * The statement is created with type 1. An AutoCacheStatement is set to cache mode 1, and the
   * cacheMode argument goes to setLimit.
   */
  private ResultSetWrapper executeSql(String catalogSql, QueryParams qp, int cacheMode) throws Exception {
    StatementFactory factory = null;
    AbstractStatement statement = null;
    factory = new StatementFactory();
    statement = factory.createStatement(this.properties, 1, catalogSql);
    if ((statement instanceof AutoCacheStatement)) {
      ((AutoCacheStatement)statement).setCacheMode(1);
    }
    statement.setLimit(cacheMode);
    return statement.execute(qp);
  }
  
  /**
   * A StatementResult supplies its own FromClause. Otherwise the SQL is parsed, a SELECT * is
   * expanded against the result's columns, and metadata built from those columns is attached to
   * the parsed statement.
   */
  private FromClause createResultBlock(String catalogSql, ResultSetWrapper rs) throws Exception {
    FromClause root;
    if ((rs instanceof StatementResult)) {
      root = ((StatementResult)rs).getFromClause();
    }
    else {
      ParsedQuery gqt = ParsedQuery.parse(catalogSql);
      if ((gqt.getSelect() instanceof SelectQueryWithColumns) && (((SelectQueryWithColumns) gqt.getSelect()).isAllColumns())) {
        gqt = QueryExpander.expand(gqt, rs);
      }
      ResultMetadata serverMetaData = new ResultMetadata(this.properties, 
        null, new ContinuationToken(rs
        .getColumns()));
      gqt.getStatement().setMetadata(serverMetaData);
      root = gqt.getStatement();
    }
    return root;
  }

  /**
   * An empty value means Generic, and matching ignores case. MySQL, SQLServer, Derby, Oracle,
   * PostgreSQL and Generic are accepted; anything else throws a ConnectionException.
   */
  private CacheDbType getCacheDbType()
    throws Exception
  {
    String sType = this.properties.getProperty("cachedbtype");
    CacheDbType type = CacheDbType.Generic;
    if ((sType != null) && (sType.length() > 0)) {
      if (sType.equalsIgnoreCase("MySQL")) type = CacheDbType.MySQL; else {
        if (sType.equalsIgnoreCase("SQLServer")) return CacheDbType.SQLServer;
        if (sType.equalsIgnoreCase("Derby")) return CacheDbType.Derby;
        if (sType.equalsIgnoreCase("Oracle")) return CacheDbType.Oracle;
        if (sType.equalsIgnoreCase("PostgreSQL")) return CacheDbType.PostgreSQL;
        if (sType.equalsIgnoreCase("Generic")) return CacheDbType.Generic;
        throw ExceptionFactory.create("ConnectionException", "The value for Cache DB Type was not recognized: [{0}]. Possible values are 'MySQL', 'SQLServer', 'Oracle', and 'Generic'.", new Object[] {
          sType });
      }
    }
    return type;
  }
  
  /**
   * The key is lower-cased, so "ABC" and "abc" share one cache. A new cache is created from the
   * first caller's props, and later callers' props are not used for an existing entry.
   */
  private static MetadataCache getCacheFor(String key, JsonConnection props) {
    synchronized (lock) {
      key = key.toLowerCase();
      MetadataCache schemaCache = (MetadataCache)schemaCaches.get(key);
      
      if (schemaCache == null) {
        schemaCache = new MetadataCache(props.getKey(), props.getType());
        schemaCaches.put(key, schemaCache);
      }
      
      return schemaCache;
    }
  }

  /**
   * Any conversion failure returns false.
   */
  private static boolean parseFlag(String valueString)
  {
    boolean value = false;
    try {
      value = JsonUtil.toBoolean(valueString, false);
    } catch (Exception localException) {}
    return value;
  }

  /**
   * For example, "12" gives 12, while "x" or null gives defaultVal, because parseInt throws for
   * both.
   */
  private static int parseIntOrDefault(String str, int defaultVal)
  {
    int retval = defaultVal;
    try {
      retval = Integer.parseInt(str);
    } catch (Exception localException) {}
    return retval;
  }
  
  /**
   * Each part ends with a NUL character, and a null part is treated as empty. For example, ("c",
   * null, "t") gives c, NUL, NUL, t, NUL. This keeps ("ab","c") distinct from ("a","bc").
   */
  private static String buildKey(String catalog, String schema, String table) {
    StringBuilder b = new StringBuilder();
    if (catalog != null) {
      b.append(catalog);
    }
    b.append("\000");
    if (schema != null) {
      b.append(schema);
    }
    b.append("\000");
    if (table != null) {
      b.append(table);
    }
    b.append("\000");
    return b.toString();
  }

  // true if the table is listed in the ReplicateQueryIndividualRecords setting or in additionalTblNames
  public static boolean isReplicatedQuery(String table, String additionalTblNames)
  {
    // The extra names are appended after a comma. For example, config "a,b" plus "C" gives
    // "a,b,C". Matching ignores case, so "Orders" matches "orders", and table must be non-null
    // whenever the list is non-empty.
    String configValue = ConfigRegistry.current.getString(ConfigKey.ReplicateQueryIndividualRecords);
    if ((additionalTblNames != null) && (!additionalTblNames.equals(""))) {
      if (configValue == null) {
        configValue = "";
      } else if (!configValue.endsWith(",")) {
        configValue = configValue + ",";
      }
      configValue = configValue + additionalTblNames;
    }
    boolean rv = false;
    if ((configValue != null) && (!configValue.equals(""))) {
      String[] vals = JsonUtil.split(configValue, true, ",");
      for (String tblVal : vals) {
        if (tblVal.toLowerCase().equals(table.toLowerCase())) {
          rv = true;
        }
      }
    }
    return rv;
  }
  
  /**
   * The flag stays in effect for every later executeWithCache call on this instance until it is
   * reset.
   */
  public void setBypassCache(boolean val) {
    this.cacheBypass = val;
  }
}
