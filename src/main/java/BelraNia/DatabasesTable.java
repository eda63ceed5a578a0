package BelraNia;

import java.util.ArrayList;

final class DatabasesTable extends VirtualTable {
  public static final String TABLE_NAME = "databases";
  private static ColumnMetadata nameColumn = new ColumnMetadata("name", 12, 2000);
  private static ColumnMetadata isDistributorColumn = new ColumnMetadata("is_distributor", 16, 1);
  private static ColumnMetadata stateColumn = new ColumnMetadata("state", -6, 1);
  private static final ColumnMetadata[] COLUMNS = new ColumnMetadata[] { nameColumn, isDistributorColumn, stateColumn };

  private final String databaseName;
  private ArrayList<ConfigEntry> rows = new ArrayList<ConfigEntry>();

  public DatabasesTable(String databaseName, ColumnMetadata[] columns) {
    super(null, columns);
    this.databaseName = databaseName;
  }

  @Override
  public DataReader buildResult() throws Exception {
    // Rows are built only once; later calls reuse them until reset() clears the list.
    if (rows.size() > 0)
    {
      return new ListDataReader(schema, this.rows, LocaleFormat.DEFAULT);
    }

    // Produces a single row holding this database's name, with is_distributor and state both set
    // to "0".
    ConfigEntry row = RowFactory.newRow();
    rows.add(row);
    row.setValue(nameColumn.getName(), databaseName);
    row.setValue(isDistributorColumn.getName(), "0");
    row.setValue(stateColumn.getName(), "0");

    return new ListDataReader(schema, this.rows, LocaleFormat.DEFAULT);
  }

  @Override
  public void reset() throws Exception {
    rows.clear();
  }
}
