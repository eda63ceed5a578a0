package BelraNia;

/**
 * Writes out the * of a SELECT: the column list becomes the columns of the result the query gave.
 */
public final class QueryExpander {
  private QueryExpander() {
  }

  /** The query with its select list set to the result's columns, by name; a query without * is returned as it is. */
  public static ParsedQuery expand(ParsedQuery query, ResultSetWrapper rs) throws Exception {
    if (query.getSelect() instanceof SelectQueryWithColumns) {
      SelectQueryWithColumns select = (SelectQueryWithColumns) query.getSelect();
      if (select.isAllColumns()) {
        ColumnList2<ColumnRef> columns = new ColumnList2<ColumnRef>();
        for (TableInfo c : rs.getColumns()) {
          columns.add(new ColumnRef(c.getName()));
        }
        select.setColumns(columns);
        select.setAllColumns(false);
      }
    }
    return query;
  }
}
