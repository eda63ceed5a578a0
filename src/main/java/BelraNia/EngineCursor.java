package BelraNia;

/**
 * A cursor of the engine: rows (Row) of a known layout, which is known before the first row.
 */
public abstract class EngineCursor implements Cursor {
  public abstract Schema getSchema() throws Exception;

  public void close() throws Exception {
  }
}
