package BelraNia;

/**
 * A SHOW of server state this server does not keep (SHOW WARNINGS, ENGINES, STATUS ...): answered with an empty result.
 */
class EmptyResultStatement extends MySqlCommand {
  public EmptyResultStatement(FromClause source) {
    super(source);
  }
}
