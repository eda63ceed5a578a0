package BelraNia;

/**
 * The result of a statement that changed rows instead of reading them: no rows, no columns, and the
 * number of rows changed.
 */
public class UpdateCountResult implements ResultSetWrapper {
  private final int count;

  public UpdateCountResult(int count) {
    this.count = count;
  }

  @Override
  public int getUpdateCount() {
    return count;
  }

  @Override
  public boolean previous() {
    return false;
  }

  @Override
  public boolean next() {
    return false;
  }

  @Override
  public boolean isBeforeCurrent(int row) {
    return false;
  }

  @Override
  public void reset() {
  }

  @Override
  public TableInfo[] getColumns() {
    return new TableInfo[0];
  }

  @Override
  public Object getValue(int columnOrdinal) throws Exception {
    throw new JsonException("Engine", "The statement returned no rows.");
  }

  @Override
  public Object getConvertedValue(int columnOrdinal, int columnType) throws Exception {
    return getValue(columnOrdinal);
  }

  @Override
  public int getColumnCount() {
    return 0;
  }

  @Override
  public int getRowCount() {
    return 0;
  }

  @Override
  public void setConnection(ConnectionService connection) {
  }
}
