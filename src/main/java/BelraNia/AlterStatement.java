package BelraNia;

/**
 * ALTER ...: recorded to the server change log, if there is one.
 */
class AlterStatement extends MySqlCommand {
  public AlterStatement(FromClause source) {
    super(source);
  }
}
