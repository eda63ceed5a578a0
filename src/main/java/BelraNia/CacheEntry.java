package BelraNia;

/**
 * A cached value and the time it was stored. It is expired once it is older than the cache
 * duration, in seconds; a duration of zero or less never expires it.
 */
class CacheEntry {
  public Object value;
  public long timestamp;

  public boolean isExpired(int duration) {
    return duration > 0 && System.currentTimeMillis() - this.timestamp > duration * 1000L;
  }
}
