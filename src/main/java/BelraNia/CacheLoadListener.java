package BelraNia;

/**
 * Hears which tables a cache load wrote, and which it found fresh enough to leave, and counts them.
 */
public class CacheLoadListener {
  private int tablesLoaded;
  private int tablesSkipped;
  private long rowsLoaded;

  public void loaded(TableReference table, int rows) {
    tablesLoaded++;
    rowsLoaded += rows;
  }

  public void skipped(TableReference table) {
    tablesSkipped++;
  }
}
