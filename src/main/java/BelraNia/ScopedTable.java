package BelraNia;

/**
 * Base of the nodes of the metadata cache tree (the root, one node per catalog, one entry per
 * schema). A node carries the default catalog and schema of its cache (cacheLimit, cacheTimeout),
 * which it hands on to the nodes it creates, its normalized key, and the time it was created. A
 * node is expired once it is older than the cache duration, in seconds; a duration of zero or less
 * never expires it.
 */
class ScopedTable {
  protected String key;
  protected String cacheLimit;
  protected String cacheTimeout;
  protected long timestamp;

  public ScopedTable(String cacheLimit, String cacheTimeout) {
    this.cacheLimit = cacheLimit;
    this.cacheTimeout = cacheTimeout;
    this.timestamp = System.currentTimeMillis();
  }

  /** Names are matched without regard to case; a null name is the empty key. */
  public static String normalizeKey(String name) {
    return name == null ? "" : name.toUpperCase();
  }

  public boolean isExpired(int duration) {
    return duration > 0 && System.currentTimeMillis() - this.timestamp > duration * 1000L;
  }
}
