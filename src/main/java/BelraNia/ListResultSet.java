package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows held in a list, read under the columns of a statement: each select item takes the column of
 * its table's metadata of that name (a * takes every column of the table), an item the metadata
 * does not know is text. Values are converted through the connection's locale format.
 */
class ListResultSet extends ListDataReader {

  public ListResultSet(List<? extends ConnectionProperties> rows, FromClause statement, JsonConnection connection,
      AbstractStatement owner) throws Exception {
    super(columnsOf(statement, owner), rows, connection.getLocaleFormat());
  }

  private static TableInfo[] columnsOf(FromClause statement, AbstractStatement owner) throws Exception {
    List<TableInfo> columns = new ArrayList<TableInfo>();
    TableReference table = statement == null ? null : statement.getTable();
    TableInfo[] known = table == null || table.getName() == null || table.getName().length() == 0 ? new TableInfo[0]
        : owner.getTableMetadata(table.getCatalog(), table.getSchema(), table.getName());
    ColumnList2<ColumnRef> items = statement == null ? new ColumnList2<ColumnRef>() : statement.getColumns();
    for (ColumnRef item : items) {
      if (item instanceof Wildcard) {
        for (TableInfo c : known) {
          columns.add(c);
        }
        continue;
      }
      TableInfo found = null;
      for (TableInfo c : known) {
        if (c.getName().equalsIgnoreCase(item.getName())) {
          found = c;
        }
      }
      String name = item.hasAlias() ? item.getAlias() : item.getName();
      columns.add(found != null ? found : new TableInfo(name, java.sql.Types.VARCHAR, 2000));
    }
    return columns.toArray(new TableInfo[columns.size()]);
  }
}
