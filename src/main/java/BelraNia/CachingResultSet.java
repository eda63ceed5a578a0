package BelraNia;

/**
 * Passes the rows of a reader on while they are written elsewhere: onRow gets the reader at each
 * row, and onComplete gets TRUE once the last row has been read, or FALSE when reading fails or
 * the reader is closed before its end.
 */
public class CachingResultSet extends ForwardingResultSet {
  private final Callback onRow;
  private final Callback onComplete;
  private boolean completed;

  public CachingResultSet(ResultSetWrapper reader, Callback onRow, Callback onComplete) {
    super(reader);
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
  public void close() throws Exception {
    try {
      complete(false);
    } finally {
      reader.close();
    }
  }
}
