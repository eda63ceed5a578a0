package BelraNia;

import java.util.List;

/**
 * The rows of a query on a sys_ table: one ConnectionProperties item per row holding the text of
 * its values by column name. The columns are those of the query's metadata source (the resolved
 * select list, or the table's layout); values are read as the column's type (or the type asked
 * for). The cursor starts before the first row.
 */
class MetadataResultSet implements ResultSetWrapper {
  private final List<? extends ConnectionProperties> rows;
  private final TableInfo[] columns;
  private final String[] sourceNames;
  private int rowIndex = -1;
  private int rowCount;

  public MetadataResultSet(List<? extends ConnectionProperties> rows, SelectQuery query,
      JsonConnection connection, AbstractStatement statement) {
    this.rows = rows;
    MetadataTableSource source = MetadataTableSource.of(query);
    this.columns = source == null ? new TableInfo[0] : source.getColumns();
    this.sourceNames = source == null ? new String[0] : source.getSourceNames();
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

  @Override
  public Object getValue(int columnOrdinal) throws Exception {
    return getConvertedValue(columnOrdinal, this.columns[columnOrdinal].getType());
  }

  @Override
  public Object getConvertedValue(int columnOrdinal, int columnType) throws Exception {
    if (this.rowIndex < 0 || this.rowIndex >= this.rows.size()) {
      throw new JsonException("", Messages.get("The cursor is not on a row."));
    }
    String text = this.rows.get(this.rowIndex).get(this.sourceNames[columnOrdinal]);
    return LocaleFormat.DEFAULT.convert(text, columnType, this.columns[columnOrdinal].getScale());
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
