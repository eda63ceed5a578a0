/*
 * Presents a one-row virtual table holding the database name with is_distributor and state both
 * set to "0". The row is built on the first createCursor call and kept in rows, later calls reuse
 * it, and reset empties the list so the next cursor builds it again.
 */
package BelraNia;

import java.util.ArrayList;

final class DatabasesTable extends VirtualTable {
  public static final String TABLE_NAME = "databases";
  private static TableInfo nameColumn = new TableInfo("name", 12, 2000);
  private static TableInfo isDistributorColumn = new TableInfo("is_distributor", 16, 1);
  private static TableInfo stateColumn = new TableInfo("state", -6, 1);
  private static final TableInfo[] COLUMNS = new TableInfo[] { nameColumn, isDistributorColumn, stateColumn };

  private final String databaseName;
  private ArrayList<ConnectionProperties> rows = new ArrayList<ConnectionProperties>();

  public DatabasesTable(String databaseName, TableInfo[] columns) {
    super(null, columns);
    this.databaseName = databaseName;
  }

  @Override
  public ResultSetWrapper createCursor() throws Exception {
    // A cached row is reused so repeated cursors don't append duplicate rows.
    if (rows.size() > 0)
    {
      return new ListDataReader(columns, this.rows, LocaleFormat.DEFAULT);
    }

    ConnectionProperties row = RowFactory.newRow();
    rows.add(row);
    row.setValue(nameColumn.getName(), databaseName);
    row.setValue(isDistributorColumn.getName(), "0");
    row.setValue(stateColumn.getName(), "0");

    return new ListDataReader(columns, this.rows, LocaleFormat.DEFAULT);
  }

  @Override
  public void reset() throws Exception {
    rows.clear();
  }
}
