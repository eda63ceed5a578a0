package BelraNia;

import java.util.List;

/**
 * A cursor over rows built in memory: each row holds the text of its values by column name, and
 * values are read as the column's type (or the type asked for) through the locale format. The
 * cursor starts before the first row; reset rewinds it and keeps the rows.
 */
class ListDataReader implements ResultSetWrapper {
  private final TableInfo[] columns;
  private final List<? extends ConnectionProperties> rows;
  private final LocaleFormat converter;
  private final String[] sourceNames;
  private int rowIndex = -1;
  private int rowCount;

  public ListDataReader(TableInfo[] columns, List<? extends ConnectionProperties> rows, LocaleFormat converter) {
    this(columns, rows, converter, null);
  }

  /** sourceNames: for each column, the name its values are read under in the rows (null: the column names). */
  protected ListDataReader(TableInfo[] columns, List<? extends ConnectionProperties> rows, LocaleFormat converter,
      String[] sourceNames) {
    this.columns = columns;
    this.rows = rows;
    this.converter = converter;
    this.sourceNames = sourceNames;
    this.rowCount = rows.size();
  }

  /** The row count reported to callers; -1 reports it as unknown. */
  public void setRowCount(int rowCount) {
    this.rowCount = rowCount;
  }

  @Override
  public boolean next() throws Exception {
    if (this.rowIndex >= this.rows.size() - 1) {
      this.rowIndex = this.rows.size();
      return false;
    }
    this.rowIndex++;
    return true;
  }

  @Override
  public boolean previous() throws Exception {
    if (this.rowIndex <= 0) {
      this.rowIndex = -1;
      return false;
    }
    this.rowIndex--;
    return true;
  }

  @Override
  public boolean isBeforeCurrent(int row) throws Exception {
    return row >= 0 && row < this.rowIndex;
  }

  @Override
  public void reset() throws Exception {
    this.rowIndex = -1;
  }

  @Override
  public TableInfo[] getColumns() throws Exception {
    return this.columns;
  }

  /** The value of the column in the current row, as the column's type; null when unset. */
  @Override
  public Object getValue(int columnOrdinal) throws Exception {
    return getConvertedValue(columnOrdinal, this.columns[columnOrdinal].getType());
  }

  @Override
  public Object getConvertedValue(int columnOrdinal, int columnType) throws Exception {
    if (this.rowIndex < 0 || this.rowIndex >= this.rows.size()) {
      throw new JsonException("", Messages.get("The cursor is not on a row."));
    }
    TableInfo column = this.columns[columnOrdinal];
    String name = this.sourceNames == null ? column.getName() : this.sourceNames[columnOrdinal];
    String text = this.rows.get(this.rowIndex).get(name);
    return this.converter.convert(text, columnType, column.getScale());
  }

  @Override
  public int getColumnCount() {
    return this.columns.length;
  }

  @Override
  public int getRowCount() {
    return this.rowCount;
  }

  @Override
  public void setConnection(ConnectionService connection) {
  }
}
