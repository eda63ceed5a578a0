package BelraNia;

/**
 * The statement StatementFactory makes for a CACHE or REPLICATE statement, and, with AutoCache on,
 * for a statement no other statement class takes. A CACHE statement is run by the connection's
 * cache manager: the rows of its query are written into the cache database (the statement's
 * properties "transactionid", "cachename" and "cacheoptions", a comma separated list, give the
 * transaction, the cache table name and the options of the run). Any other statement is run by
 * the connection's driver, through the cache paths of AutoCacheStatement.
 */
class CacheStatement extends AutoCacheStatement {

  @Override
  protected ResultSetWrapper normalizationOptions() throws Exception {
    ParsedQuery parsed = (ParsedQuery) query;
    if (parsed.getCache() == null && parsed.getReplicate() == null) {
      return connection.getDriver().execute(new RowQuery(parsed, index), parameters, limit);
    }
    CacheManager manager = connection.getMetadataCache();
    CacheDatabase db = manager.cacheDb != null ? manager.cacheDb : manager.createCacheConnection();
    Object options = getProperty("cacheoptions");
    CacheCommand command = new CacheCommand(parsed, (String) getProperty("transactionid"),
        (String) getProperty("cachename"), options == null ? null : JsonUtil.split(options.toString(), true, ","));
    String tag = OperationTracker.register(this, new DateTime());
    try {
      return manager.executeStatement(tag, db, command, parameters);
    } finally {
      OperationTracker.unregister(tag);
    }
  }
}
