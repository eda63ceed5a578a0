package BelraNia;

/**
 * The kind of statement a query runs, as the script driver and the provider operations tell
 * them apart. code() is the number the script driver passes around: 1 for a statement on a table
 * (run by the table's .rsd script, in the block of the statement's method), 2 for a procedure
 * call (run by the procedure's .rsb script), 0 for anything else.
 */
public enum QueryType
{
  SELECT(1, "GET"),
  INSERT(1, "POST"),
  UPDATE(1, "MERGE"),
  DELETE(1, "DELETE"),
  UPSERT(1, "POST"),
  EXECUTE(2, null),
  OTHER(0, null);

  private final int code;
  private final String method;

  QueryType(int code, String method)
  {
    this.code = code;
    this.method = method;
  }

  public int code()
  {
    return code;
  }

  /** The method of the script block that serves this kind of statement; null for procedure calls. */
  public String method()
  {
    return method;
  }

  public static QueryType of(ParsedQuery q)
  {
    if (q == null || q.getStatement() == null) {
      return OTHER;
    }
    if (q.getSelect() != null) {
      return SELECT;
    }
    if (q.getInsert() != null) {
      return INSERT;
    }
    if (q.getReplace() != null) {
      return UPSERT;
    }
    if (q.getUpdate() != null) {
      return UPDATE;
    }
    if (q.getDelete() != null) {
      return DELETE;
    }
    if (q.getExec() != null || q.isCall()) {
      return EXECUTE;
    }
    return OTHER;
  }
}
