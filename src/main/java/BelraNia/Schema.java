package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * The column layout of the rows the engine works on: every column with the table (alias) it comes
 * from. A single table's rows carry the table's name; joined rows put the columns of every table
 * one after the other.
 */
public class Schema {
  private final String name;
  private final List<TableInfo> columns = new ArrayList<TableInfo>();
  private final List<String> tables = new ArrayList<String>();

  public Schema(String name) {
    this.name = name;
  }

  /** The table the rows come from, or null for rows of several tables or of a computation. */
  public String getName() {
    return name;
  }

  public void add(String table, TableInfo column) {
    columns.add(column);
    tables.add(table);
  }

  public void addAll(Schema other) {
    for (int i = 0; i < other.size(); i++) {
      add(other.getTable(i), other.getColumn(i));
    }
  }

  public int size() {
    return columns.size();
  }

  public TableInfo getColumn(int index) {
    return columns.get(index);
  }

  /** The table (alias) of the column at the index. */
  public String getTable(int index) {
    return tables.get(index);
  }

  public TableInfo[] toArray() {
    return columns.toArray(new TableInfo[columns.size()]);
  }

  /**
   * The position of the column of the name (and of the table, when one is given), names compared
   * without regard to case; -1 when there is none. A bare name found in two tables is ambiguous.
   */
  public int indexOf(String table, String column) throws JsonException {
    int found = -1;
    for (int i = 0; i < columns.size(); i++) {
      if (!JsonUtil.equalsIgnoreCase(columns.get(i).getColumnName(), column)) {
        continue;
      }
      if (table != null && !JsonUtil.equalsIgnoreCase(tables.get(i), table)
          && !JsonUtil.equalsIgnoreCase(columns.get(i).getTableName(), table)) {
        continue;
      }
      if (found >= 0 && table == null && !JsonUtil.equalsIgnoreCase(tables.get(found), tables.get(i))) {
        throw new JsonException("Engine", "Ambiguous column name [" + column + "].");
      }
      if (found < 0) {
        found = i;
      }
    }
    return found;
  }
}
