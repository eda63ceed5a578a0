package BelraNia;

/**
 * A table the provider builds itself rather than reads from the source (the INFORMATION_SCHEMA
 * and catalog tables of the remoting server): its database, its columns, the cursor over its
 * rows, and reset, which drops what the last read built.
 */
abstract class VirtualTable {
  protected final Database database;
  protected TableInfo[] columns;

  protected VirtualTable(Database database, TableInfo[] columns) {
    this.database = database;
    this.columns = columns;
  }

  /** A cursor over the rows of the table. */
  public abstract ResultSetWrapper createCursor() throws Exception;

  /** Drops what the last read built, so the next read builds it again. */
  public abstract void reset() throws Exception;
}
