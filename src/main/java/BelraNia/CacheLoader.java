package BelraNia;

import java.util.Hashtable;

/**
 * Loads tables into the cache database whole (CACHE table SELECT * FROM table), unless the table
 * was loaded into the same database and schema less than tolerance seconds ago.
 */
class CacheLoader {
  private static final Hashtable<String, Long> loadedAt = new Hashtable<String, Long>();

  /** Seconds a loaded table counts as fresh. */
  public int tolerance;
  /** The cache settings of the connection; database and schema name where the tables go. */
  public CacheSettings settings = new CacheSettings();
  private JsonConnection connection;
  private CacheTableStatement statement;

  public void prepare(JsonConnection connection, CacheTableStatement statement, int index) {
    this.connection = connection;
    this.statement = statement;
    try {
      this.settings = CacheSettings.parse(connection.getConnectionString(false));
    } catch (Exception ex) {
      this.settings = new CacheSettings();
    }
  }

  public void run(CacheLoadListener listener) throws Exception {
    CacheManager manager = connection.getMetadataCache();
    for (TableReference table : statement.getTables()) {
      String key = settings.database + "\0" + settings.schema + "\0" + table.getQualifiedName().toLowerCase();
      Long at = loadedAt.get(key);
      long now = System.currentTimeMillis();
      if (at != null && now - at.longValue() < tolerance * 1000L) {
        listener.skipped(table);
        continue;
      }
      CacheDatabase db = new CacheDatabase(manager.getCacheDriver(), settings.database, CacheDbType.Generic, settings,
          settings.schema);
      db.attach(connection);
      CacheCommand command = new CacheCommand(ParsedQuery.parse(statement.toSql(table)), null, null, null);
      String tag = OperationTracker.register(this, new DateTime());
      try {
        ResultSetWrapper result = manager.executeStatement(tag, db, command, new QueryParams());
        listener.loaded(table, result.getUpdateCount());
      } finally {
        OperationTracker.unregister(tag);
      }
      loadedAt.put(key, Long.valueOf(now));
    }
  }
}
