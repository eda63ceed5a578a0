package BelraNia;

/**
 * A result a MySQL session sends: the database it came from, its column definitions and its rows,
 * read from a result (reader), from one row of named values, or none.
 */
class ClientResult {
  private final String databaseName;
  private final ColumnDefinition[] columns;
  private final ResultSetWrapper reader;
  private ConnectionProperties row;

  public ClientResult(String databaseName, ColumnDefinition[] columns, ResultSetWrapper reader) {
    this.databaseName = databaseName;
    this.columns = columns;
    this.reader = reader;
  }

  public ClientResult(String databaseName, ColumnDefinition[] columns, ConnectionProperties row) {
    this(databaseName, columns, (ResultSetWrapper) null);
    this.row = row;
  }

  public ClientResult(String databaseName, ColumnDefinition[] columns) {
    this(databaseName, columns, (ResultSetWrapper) null);
  }

  public String getDatabaseName() {
    return databaseName;
  }

  public ColumnDefinition[] getColumns() {
    return columns;
  }

  /** Moves to the next row; false when there is none left. */
  public boolean next() throws Exception {
    if (reader != null) {
      return reader.next();
    }
    if (row != null && current == null) {
      current = row;
      return true;
    }
    return false;
  }

  private ConnectionProperties current;

  /** The value of column i (0-based) of the current row; null for SQL NULL. */
  public Object getValue(int i) throws Exception {
    if (reader != null) {
      return reader.getValue(i);
    }
    return current.get(columns[i].name);
  }

  public void close() throws Exception {
    if (reader != null) {
      reader.close();
    }
  }
}
