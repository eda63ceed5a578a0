package BelraNia;

/**
 * Issues the ids that tie a request to the data and events it causes: a prefix and a counter.
 */
class CorrelationIds {
  private final String prefix;
  private long counter;

  public CorrelationIds(String prefix) {
    this.prefix = prefix == null ? "" : prefix;
  }

  public synchronized String next() {
    return prefix + (++counter);
  }
}
