package BelraNia;

/**
 * The size of a record store in bytes and its statistics.
 */
public class StoreInfo {
  public long length;
  public StoreStats stats;
}
