package BelraNia;

/**
 * One SELECT of a REPLICATE statement: its rows are written into the cache table of its table by
 * the connection's cache manager, as REPLICATE SELECT ... would.
 */
class SelectCommand {
  private final JsonConnection connection;
  private final ParsedQuery select;

  public SelectCommand(JsonConnection connection, ParsedQuery select) {
    this.connection = connection;
    this.select = select;
  }

  /** Runs the replication under the operation tag given; the result counts the rows written. */
  public ResultSetWrapper execute(String tag) throws Exception {
    ParsedQuery replicate = select.getReplicate() != null || select.getCache() != null ? select
        : ParsedQuery.parse("REPLICATE " + select.getSql());
    CacheManager manager = connection.getMetadataCache();
    CacheDatabase db = manager.cacheDb != null ? manager.cacheDb : manager.createCacheConnection();
    return manager.executeStatement(tag, db, new CacheCommand(replicate, null, null, null), new QueryParams());
  }
}
