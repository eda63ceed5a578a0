package BelraNia;

/**
 * Passes the rows of a reader on while they are written elsewhere: onRow gets the reader at each
 * row, and onComplete gets TRUE once the last row has been read, or FALSE when reading fails or
 * the reader is closed before its end.
 */
public class CachingResultSet implements ResultSetWrapper {
  private final ResultSetWrapper reader;
  private final Callback onRow;
  private final Callback onComplete;
  private boolean completed;

  public CachingResultSet(ResultSetWrapper reader, Callback onRow, Callback onComplete) {
    this.reader = reader;
    this.onRow = onRow;
    this.onComplete = onComplete;
  }

  private void complete(boolean success) throws Exception {
    if (!completed) {
      completed = true;
      onComplete.call(Boolean.valueOf(success));
    }
  }

  @Override
  public boolean next() throws Exception {
    boolean has;
    try {
      has = reader.next();
      if (has && !completed) {
        onRow.call(reader);
      }
    } catch (Exception ex) {
      complete(false);
      throw ex;
    }
    if (!has) {
      complete(true);
    }
    return has;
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
    try {
      complete(false);
    } finally {
      reader.close();
    }
  }
}
