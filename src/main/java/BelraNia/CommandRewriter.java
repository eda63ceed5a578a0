package BelraNia;

/**
 * Rewrites a query for where it runs. Mode 1 (MODE_LOCAL) is the local copy in the cache
 * database: the tables lose their catalog and schema, as the cache keeps its tables in its own
 * schema; mode 0 leaves the query as it is.
 */
public class CommandRewriter {
  public static final int MODE_LOCAL = 1;
  private int mode;

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void apply(ParsedQuery command) {
    if (mode != MODE_LOCAL || !(command.getStatement() instanceof SelectQueryWithColumns)) {
      return;
    }
    SelectQueryWithColumns select = (SelectQueryWithColumns) command.getStatement();
    if (select.getTable() != null && !select.getTable().hasSubquery()) {
      select.setTable(local(select.getTable()));
    }
  }

  private static TableReference local(TableReference t) {
    TableReference copy = t.hasSubquery() ? t.copy() : TableCollector.rename(t, null, null, t.getName());
    if (t.hasJoin()) {
      copy.setJoin(t.getJoinType(), local(t.getJoinTable()), t.getJoinCondition());
    }
    return copy;
  }
}
