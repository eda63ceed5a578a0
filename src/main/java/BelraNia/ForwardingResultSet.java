package BelraNia;

/**
 * A result that hands every call on to the reader it wraps; subclasses change the calls they need.
 */
public abstract class ForwardingResultSet implements ResultSetWrapper {
  protected final ResultSetWrapper reader;

  protected ForwardingResultSet(ResultSetWrapper reader) {
    this.reader = reader;
  }

  @Override
  public boolean next() throws Exception {
    return reader.next();
  }

  @Override
  public boolean previous() throws Exception {
    return reader.previous();
  }

  @Override
  public boolean isBeforeCurrent(int row) throws Exception {
    return reader.isBeforeCurrent(row);
  }

  @Override
  public void reset() throws Exception {
    reader.reset();
  }

  @Override
  public TableInfo[] getColumns() throws Exception {
    return reader.getColumns();
  }

  @Override
  public Object getValue(int columnOrdinal) throws Exception {
    return reader.getValue(columnOrdinal);
  }

  @Override
  public Object getConvertedValue(int columnOrdinal, int columnType) throws Exception {
    return reader.getConvertedValue(columnOrdinal, columnType);
  }

  @Override
  public int getColumnCount() {
    return reader.getColumnCount();
  }

  @Override
  public int getRowCount() {
    return reader.getRowCount();
  }

  @Override
  public void setConnection(ConnectionService connection) {
    reader.setConnection(connection);
  }

  @Override
  public void close() throws Exception {
    reader.close();
  }
}
