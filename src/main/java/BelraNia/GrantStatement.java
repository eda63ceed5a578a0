package BelraNia;

/**
 * GRANT ...: recorded to the server change log, if there is one.
 */
class GrantStatement extends MySqlCommand {
  public GrantStatement(FromClause source) {
    super(source);
  }
}
