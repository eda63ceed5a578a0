package BelraNia;

/**
 * Runs a SELECT of one named table whose source takes part of it (its evaluator answered Partial):
 * the source is handed the table with the query's whole WHERE, to narrow its rows by what it
 * understands, and the engine computes the rest over what comes back, the WHERE again included.
 * Other queries (joins, derived tables, unions, or "?" markers, whose positions would not survive
 * a rewritten text) are not run here: run gives null and they are planned in full.
 */
public class PartialQueryRunner {
  private final MetadataSource provider;

  public PartialQueryRunner(MetadataSource provider) {
    this.provider = provider;
  }

  public ResultSetWrapper run(SelectQuery query, QueryParams params, int flags, CursorFactory model,
      ConnectionContext source) throws Exception {
    if (source == null || !(query instanceof SelectQueryWithColumns) || query.getWhere() == null) {
      return null;
    }
    TableReference table = query.getTable();
    if (table == null || table.hasJoin() || table.getNested() != null || table.hasSubquery()) {
      return null;
    }
    for (TypedValue marker : query.getParameters()) {
      if ("?".equals(marker.getName())) {
        return null;
      }
    }
    RowMapper mapper = new RowMapper(provider, params, query.getParameters(), flags);
    mapper.setCondition(table, query.getWhere());
    NativeResultSet rows = new NativeResultSet(provider, model);
    rows.open(query, mapper);
    return rows;
  }
}
