package BelraNia;

/**
 * The query a statement sends on to its source: a copy of the statement's query with the
 * connection's normalization applied (NormalizationOptions), the statement's own query untouched.
 */
final class QueryOptimizer {
  private QueryOptimizer() {
  }

  public static ParsedQuery optimize(ParsedQuery query, AbstractStatement statement) throws Exception {
    ParsedQuery copy = (ParsedQuery) query.clone();
    statement.normalize(copy);
    return copy;
  }

  /** A select joining tables or reading from subqueries goes to the source rewritten. */
  public static boolean requiresRewrite(SelectQuery select) {
    return select.getJoins().size() > 0 || getSubqueries(select).size() > 0;
  }

  /** The subqueries the select reads from (FROM and JOIN). */
  public static ColumnList2<SelectQuery> getSubqueries(SelectQuery select) {
    ColumnList2<SelectQuery> list = new ColumnList2<SelectQuery>();
    TableReference t = select.getTable();
    for (; t != null; t = t.getJoinTable()) {
      if (t.hasSubquery()) {
        list.add(t.getSubquery());
      }
    }
    return list;
  }
}
