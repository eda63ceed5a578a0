package BelraNia;

/**
 * A cursor over the rows of a result: it moves forward and back, gives the current row's values as
 * stored or converted to a SQL type, and describes its columns.
 */
public interface ResultSetWrapper {
  boolean previous() throws Exception;

  boolean next() throws Exception;

  /** Whether the row at that index lies before the current one. */
  boolean isBeforeCurrent(int row) throws Exception;

  /** Goes back before the first row. */
  void reset() throws Exception;

  TableInfo[] getColumns() throws Exception;

  Object getValue(int columnOrdinal) throws Exception;

  /** The value converted to the java.sql.Types code given. */
  Object getConvertedValue(int columnOrdinal, int columnType) throws Exception;

  int getColumnCount();

  /** The number of rows, or -1 when it is not known. */
  int getRowCount();

  void setConnection(ConnectionService connection);

  /** Releases what the cursor holds; a cursor over rows in memory holds nothing. */
  default void close() throws Exception {
  }

  /** The number of rows a statement changed, or -1 when the result is rows. */
  default int getUpdateCount() throws Exception {
    return -1;
  }

  /** getConvertedValue under the name row readers use. */
  default Object getValue(int columnOrdinal, int columnType) throws Exception {
    return getConvertedValue(columnOrdinal, columnType);
  }

  /** The columns (getColumns). */
  default TableInfo[] getMetadata() throws Exception {
    return getColumns();
  }
}
