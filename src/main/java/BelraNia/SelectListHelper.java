package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Resolves the select list of a query on metadata tables against the column layouts of those
 * tables: * stands for every column of the table, a plain column for the table's column (under
 * its alias when it has one). A column the table does not have is an error. A select list with
 * anything else (functions, expressions) is left to the engine, and the result keeps the full
 * layout of the table.
 */
class SelectListHelper {
  private TableInfo[] columns;
  private String[] sourceNames;

  /** A helper for queries on the connection's metadata tables. */
  public SelectListHelper(JsonConnection connection) {
  }

  /**
   * Resolves the select list of the statement's SELECT; tables maps the lower-cased table names
   * to their layouts (ContinuationToken).
   */
  public void prepare(ParsedQuery stmt, Hashtable tables) throws JsonException {
    this.columns = null;
    this.sourceNames = null;
    SelectQuery query = stmt == null ? null : stmt.getSelect();
    if (query == null || tables == null) {
      return;
    }
    List<TableInfo> result = new ArrayList<TableInfo>();
    List<String> names = new ArrayList<String>();
    for (ColumnRef col : query.getColumns()) {
      String tableName = col.getQualifier() == null ? query.getTableName()
          : query.resolveTableName(col.getQualifier());
      ContinuationToken layout = tableName == null ? null
          : (ContinuationToken) tables.get(tableName.toLowerCase());
      if (layout == null || col.getFunctionName() != null || col.getExpression() != col) {
        // not a plain column of a known table: the engine computes it
        return;
      }
      if (col instanceof Wildcard) {
        for (int i = 0; i < layout.size(); i++) {
          TableInfo c = layout.get(i);
          result.add(c);
          names.add(c.getName());
        }
        continue;
      }
      TableInfo c = layout.find(col.getColumnName(), null);
      if (c == null) {
        throw ExceptionFactory.create("", "The column [{0}] does not exist in the table [{1}].",
            col.getColumnName(), tableName);
      }
      result.add(col.hasAlias() ? TableInfo.copyWith(c, result.size(), c.getDataType(), c.getCatalog(),
          c.getSchema(), c.getTableName(), c.getBaseTableName(), col.getAlias(), c.getName(),
          c.getTypeName(), 0, c.getColumnSize(), c.getPrecision(), c.getScale(), c.getDefaultValue(),
          c.isAutoIncrement(), c.isReadOnly(), c.isHidden(), c.isNullable(), c.isUnique(), c.isKey(),
          c.isGenerated(), c.getDescription(), c.getReference()) : c);
      names.add(c.getName());
    }
    this.columns = result.toArray(new TableInfo[result.size()]);
    this.sourceNames = names.toArray(new String[names.size()]);
  }

  /** The resolved result columns, or null when the select list was left to the engine. */
  public TableInfo[] getColumns() {
    return columns;
  }

  /** For each resolved result column, the name of the table column its values come from. */
  public String[] getSourceNames() {
    return sourceNames;
  }
}
