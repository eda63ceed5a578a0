package BelraNia;

/**
 * TRUNCATE ...: recorded to the server change log, if there is one.
 */
class TruncateStatement extends MySqlCommand {
  public TruncateStatement(FromClause source) {
    super(source);
  }
}
