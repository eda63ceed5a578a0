package BelraNia;

/**
 * Opens the cursor over the rows of one FROM table (or of a compound query) of a query the engine
 * runs. ExecModel is one; a source that plans queries itself may be another.
 */
public interface CursorFactory {
  Cursor createCursor(FromClause from, TableReference tableRef, RowMapper mapper) throws Exception;

  /** A cursor over a plan node's rows for one table of a query (bind it to the node, then init). */
  static PlanCursor create(String alias, TableReference table) {
    return new PlanCursor(alias, table);
  }
}
