package BelraNia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * SHOW TABLES: the table names of a database, one column Tables_in_database, those matching the
 * LIKE pattern when one is given.
 */
class TableListQuery {
  private String databaseName;
  private String pattern;
  private RemoteDatabase database;

  public void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  public void setDatabase(RemoteDatabase database) {
    this.database = database;
  }

  public ClientResult build() throws Exception {
    String column = "Tables_in_" + databaseName;
    List<ConnectionProperties> rows = new ArrayList<ConnectionProperties>();
    for (String name : database.getTableNames()) {
      if (pattern == null || JsonUtil.matchesLike(pattern, name)) {
        ConnectionProperties row = RowFactory.newRow();
        row.setValue(column, name);
        rows.add(row);
      }
    }
    TableInfo[] columns = { new TableInfo(column, Types.VARCHAR, 255) };
    return new ClientResult(databaseName, ColumnDefinitions.fromReader(new ListDataReader(columns, rows, LocaleFormat.DEFAULT), 0),
        new ListDataReader(columns, rows, LocaleFormat.DEFAULT));
  }
}
