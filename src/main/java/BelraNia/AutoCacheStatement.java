/*
 * Chooses how a select statement is served: from a query cache, from a local cache that is first
 * loaded with the query's tables, through a wrapper that copies the live result into a cache
 * database, or straight from the subclass's own reader. init picks a cache mode from connection
 * properties, beforeExecute and initStatement check the connection, cache settings and columns,
 * and executeQuery then branches on schema-only limits, prepared state, the query cache,
 * table-less selects and the cache mode. The state shared across these steps is cacheMode plus the
 * inherited query, connection, limit and parameters. prepareCommand builds the provider-side copy
 * of the query that supplies result schemas.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Subclasses supply the live reader through normalizationOptions, and every other path here
 * decides whether and how that reader is cached.
 */
abstract class AutoCacheStatement extends AbstractStatement {
  /**
   * Starts as MODE_DISABLED, so init chooses a mode only when setCacheMode or an earlier init has
   * not already set one.
   */
  protected int cacheMode = MODE_DISABLED;

  public static final int MODE_DISABLED = 0;
  public static final int MODE_NO_CACHE = 1;
  public static final int MODE_CACHE_RESULT = 2;
  public static final int MODE_AUTO_CACHE = 3;

  @Override
  public void init(JsonConnection conn, ParsedQuery cmd, int timeout) {
    // Auto caching turns on only when the autocache property is true and the select lacks the
    // no-cache marker that NameParser.isNoCache detects; selects that are not
    // SelectQueryWithColumns skip the marker check.
    if (cacheMode == MODE_DISABLED && conn.getBooleanProperty("autocache", false) && !(cmd.getSelect() instanceof SelectQueryWithColumns && NameParser.isNoCache((SelectQueryWithColumns) cmd.getSelect()))) {
      cacheMode = MODE_AUTO_CACHE;
      // For a select, leaving CacheQueryResult false narrows the mode, so autocache=true without
      // CacheQueryResult gives mode 2, while CacheQueryResult=true keeps mode 3.
      if (cmd.getSelect() != null && !conn.getBooleanProperty("CacheQueryResult", false))
        cacheMode = MODE_CACHE_RESULT;
    }
    super.init(conn, cmd, timeout);
  }

  /**
   * Called before init with any mode but MODE_DISABLED, this stops init from choosing; called
   * after init, it overrides init's choice.
   */
  public void setCacheMode(int mode) {
    cacheMode = mode;
  }

  @Override
  protected void beforeExecute() throws Exception {
    // Bit 1 of the flags turns on the connection checks; with it clear, execution goes ahead
    // without them.
    if ((getFlags() & 1) > 0) {
      if (connection == null) {
        throw new DecompressException(240, "The statement has no connection.");
      }
      if (!connection.isConnected()) {
        throw new DecompressException(201, "The connection is not open.");
      }
    }
  }

  @Override
  protected void initStatement() throws Exception {
    // MODE_CACHE_RESULT needs replication time-check columns to be configured; with an empty list
    // the error is logged at level 1 and then thrown.
    if (cacheMode == MODE_CACHE_RESULT && ConfigRegistry.current.getStringArray(ConfigKey.ReplicationTimeCheckColumns, new String[0]).length == 0) {
      connection.log(Messages.format("Auto Cache is not supported in this provider unless you also set CacheQueryResult. This is because incremental updates are not possible."), 1);
      throw new JsonException("SelectStatement", "Auto Cache is not supported in this provider unless you also set CacheQueryResult. This is because incremental updates are not possible.");
    }
    if (query.getSelect() != null && query.getSelect().getColumns() != null) {
      // Column checks run for every select that has columns, even in passthrough mode.
      ColumnChecker.check(query.getSelect().getColumns());
    }
    if (!connection.isQueryPassthrough()) {
      super.initStatement();
    }
  }

  /**
   * Returns the live result reader, which executeQuery either hands back directly or wraps for
   * caching.
   */
  abstract protected ResultSetWrapper normalizationOptions() throws Exception;

  @Override
  protected ResultSetWrapper executeQuery() throws Exception {
    // in case of schema only queries "select * from Table1 limit 0", we should just
    // return the schema and not execute the query
    if (ModeUtil.isSchemaOnly(limit) && !ConfigRegistry.current.getBoolean(ConfigKey.SupportSchemaOnlyQuery, false)) {
      // Schema-only queries, and prepared statements below, return an empty ListResultSet that
      // carries only the prepared command's schema, without running the query.
      ParsedQuery cmd = getPreparedCommand();
      return new ListResultSet(new ArrayList(), cmd.getStatement(), connection, this);

    } else if (this.prepared) {
      ParsedQuery cmd = getPreparedCommand();
      return new ListResultSet(new ArrayList(), cmd.getStatement(), connection, this);

    } else {
      // A failure in the query cache is logged and falls through to the normal paths instead of
      // failing the statement.
      if (this.cacheMode != MODE_NO_CACHE && canUseCache()) {
        try {
          return executeCachedQuery();
        } catch (Exception ex) {
          connection.log(Messages.format("Cache failed: {0}", new Object[] { JsonUtil.getMessage(ex) }), 1);
        }
      }

      // a query without a table returns a single dummy row
      if (!connection.isQueryPassthrough() &&
          !ConfigRegistry.current.getBoolean(ConfigKey.SupportNoTableQuery, false) &&
          query.getSelect() != null && query.getSelect().getTableName().equals("")) {
        // The single row has one column X holding "X", and it is wrapped in a DualResultSet built
        // from the command prepared with the Disable property.
        ArrayList lst = new ArrayList();
        ConnectionProperties row = RowFactory.newRow();
        row.setValue("X", "X");
        lst.add(row);
        ParsedQuery cmd = prepareCommand("Disable");
        return new DualResultSet(new ListResultSet(lst, cmd.getStatement(), connection, this), cmd.getStatement(), connection);
      }

      if (cacheMode == MODE_AUTO_CACHE) {
        // Auto cache reads the live result and, unless the select carries the no-cache marker,
        // wraps it so that rows are copied into the metadata cache database as they are read.
        ResultSetWrapper realReader = normalizationOptions();
        // if the options is to not Cache it, then bypass cache

        if ((!(query.getStatement() instanceof SelectQueryWithColumns)) || !NameParser.isNoCache((SelectQueryWithColumns) query.getSelect())) {
          realReader = applyCacheWrap(connection.getMetadataCache().cacheDb, realReader);
        }
        return realReader;
      }

      if (cacheMode == MODE_CACHE_RESULT) {
        // Every table referenced by the statement is loaded into the cache first, and a clone of
        // the query is then rewritten to read those cached tables locally.
        final ColumnList2<TableReference> tables = TableCollector.collectTables(query.getStatement());
        this.primeCache(tables);

        final LocalQuery dapi = new LocalQuery();
        ParsedQuery cmd = (ParsedQuery) query.clone();
        final CacheSettings settings = CacheSettings.parse(connection.getConnectionString(false));

        final int count = tables.size();
        // dic maps each normalized Qualified[column] name to its cache key so CacheKeyBuilder can
        // see the keys already issued; conds holds the same keys by catalog, schema, table and
        // column.
        final Hashtable dic = new Hashtable();
        final CacheConditions conds = new CacheConditions();

        for (int i = 0; i < count; i++) {
          TableReference tx = tables.get(i);
          ContinuationToken tis = connection.getColumnList(tx.getCatalog(), tx.getSchema(), tx.getTable());

          int tableCount = tis.size();
          for (int j = 0; j < tableCount; j++) {
            TableInfo ti = tis.get(j);
            String key = CacheKeyBuilder.build(dic, tx, ti.getName(), settings.tablePrefix, !settings.caseSensitive);
            dic.put(JsonUtil.normalizeKey(tx.getQualifiedName() + "[" + ti.getName() + "]"), key);
            // Removing before putting means the latest key wins when the same column turns up
            // twice.
            conds.remove(tx.getCatalog(), tx.getSchema(), tx.getTable(), ti.getName());
            conds.put(tx.getCatalog(), tx.getSchema(), tx.getTable(), ti.getName(), key);
          }
        }

        // The cache keys are applied to the cloned command first, then the mode 1 CommandRewriter
        // pass runs on it.
        conds.apply(cmd);

        CommandRewriter cnd = new CommandRewriter();
        cnd.setMode(1);
        cnd.apply(cmd);
        // The local query gets its own driver from createDriver(false) and runs with this
        // statement's parameters.
        dapi.init(connection, cmd, 1);
        dapi.setDriver(connection.createDriver(false));

        ResultSetWrapper set2 = dapi.execute(parameters);
        // Rows come from the local run, while the schema comes from the freshly prepared original
        // command.
        cmd = getPreparedCommand();
        return new CachedResultSet(set2, cmd.getStatement(), connection);
      } else {
        return normalizationOptions();
      }
    }
  }

  @Override
  public void setQuery(ParsedQuery value) throws Exception {
    super.setQuery(value);
  }

  /**
   * Loads the given tables through a CacheLoader whose tolerance comes from the CacheTolerance
   * property, defaulting to 600.
   */
  private void primeCache(ColumnList2<TableReference> tables) throws Exception {
    CacheTableStatement query = new CacheTableStatement(null);
    query.setTables(tables);
    CacheLoader prime = new CacheLoader();
    CacheTableStatement cmd = query;
    prime.prepare(connection, cmd, 1);
    prime.tolerance = connection.getIntProperty("CacheTolerance", 600);
    //if there is no working database, then we need to Cache to main database
    if (JsonUtil.isNullOrEmpty(prime.settings.database)) {
      prime.settings.database = connection.getMetadataCache().getCacheConnection();
    }
    // A missing schema likewise falls back to the metadata cache's schema.
    if (JsonUtil.isNullOrEmpty(prime.settings.schema)) {
      prime.settings.schema = connection.getMetadataCache().getCacheSchema();
    }
    prime.run(new CacheLoadListener());
  }

  /**
   * Returns realReader unchanged unless there is a target and a named table; otherwise it wraps
   * the reader in a CachingResultSet whose callbacks store what is read and complete the target
   * with a success flag.
   */
  protected ResultSetWrapper applyCacheWrap(final CacheDatabase target, ResultSetWrapper realReader) throws Exception {
    if (target != null && query.getSelect() != null && !JsonUtil.isNullOrEmpty(query.getSelect().getTableName())) {
      String cacheTbl = query.getSelect().getTableName();
      // This local variable shadows the field, so this.query below still refers to the statement's
      // own query.
      SelectQueryWithColumns query = new SelectQueryWithColumns(null);
      // The cache SQL selects a copy of the optimized query's columns from a table with the same
      // name as the source table.
      query.setColumns((ColumnList2) QueryOptimizer.optimize(this.query, this).getSelect().getColumns().clone());
      query.setTable(new TableReference(cacheTbl));
      ParsedQuery cmdCache = ParsedQuery.parse(query.toSql());

      // Column schemas are matched by position to the live reader, so the optimized column list
      // must agree with the reader's columns in count and order.
      TableInfo[] tis = realReader.getColumns();
      for (int i = 0; i < tis.length; i++) {
        ((ColumnRef) cmdCache.getSelect().getColumns().get(i)).setSchema(new ColumnSchema(tis[i]));
      }

      final boolean autoCreate = target.getSettings().autoCreate;
      final boolean synchronize = target.getSettings().synchronize;
      final boolean skipExisting = target.getSettings().skipExisting;

      if (autoCreate) {
        target.createTable(new TableReference(cacheTbl));
      }

      // The table is prepared with the target's skipExisting and synchronize settings before any
      // rows arrive.
      target.prepareTable(new TableReference(cacheTbl), cmdCache.getStatement(), tis, skipExisting, synchronize);
      try {
        return new CachingResultSet(realReader, new Callback() {
          @Override
          public void call(Object args) throws Exception {
            target.store((ResultSetWrapper) args);
          }
        }, new Callback() {
          @Override
          public void call(Object args) throws Exception {
            target.complete(((Boolean) args).booleanValue());
          }
        });
      } catch (Exception ex) {
        // If building the wrapper throws, the target is completed as failed and the unwrapped
        // reader is returned.
        target.complete(false);
      }
    }

    return realReader;
  }

  /**
   * Any exception thrown here is caught and logged by executeQuery.
   */
  protected ResultSetWrapper executeCachedQuery() throws Exception {
    return connection.getMetadataCache().queryCache.execute(this);
  }

  protected ParsedQuery getPreparedCommand() throws Exception {
    return prepareCommand((String) null);
  }

  /**
   * properties reaches only the ColumnProvider used when a generic column is added;
   * getPreparedCommand passes null.
   */
  protected ParsedQuery prepareCommand(String properties) throws Exception {
    // import needed metadata
    loadColumnMetadata();

    // Working on a clone leaves the statement's own query untouched; the clone is replaced only
    // when the optimizer must rewrite the select.
    ParsedQuery remoteQuery = (ParsedQuery) query.clone();

    ColumnList2 cols = query.getStatement().getColumns();
    /*
     * update the query for the provider
     */
    if (query.getSelect() != null && QueryOptimizer.requiresRewrite(query.getSelect())) {
      remoteQuery = QueryOptimizer.optimize(query, this);
    }

    if (cols.size() > 0 && ((ColumnRef) cols.get(0)).getTable() == null) {
      // add a generic column when the first selected column has no source
      TableReference p = settingsCache;
      if (p == null) {
        p = new TableReference("");
      }

      if (p != null && p.getTable() != null) {
        // The provider is bound to the original query, and the generic column is added at the end
        // of the remote query's column list.
        ColumnProvider node = new ColumnProvider(connection);
        node.setProperties(properties);
        node.bind(query, columnMetadata);

        GenericColumn vpd = new GenericColumn(connection, node, p.getCatalog(), p.getSchema(), p.getTable(), columnMetadata);
        remoteQuery.getStatement().getColumns().add(vpd);
      }
    }

    return remoteQuery;
  }

  /**
   * The cache is refused for passthrough connections, when there is no query cache, for
   * schema-only limits, and when the select has any subqueries.
   */
  protected boolean canUseCache() {
    boolean cacheDisabled = connection.isQueryPassthrough();
    return connection.getMetadataCache().queryCache != null && !cacheDisabled && !ModeUtil.isSchemaOnly(limit)
        && QueryOptimizer.getSubqueries(query.getSelect()).size() <= 0;
  }
}
