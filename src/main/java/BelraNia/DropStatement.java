package BelraNia;

/**
 * DROP ...: recorded to the server change log, if there is one.
 */
class DropStatement extends MySqlCommand {
  public DropStatement(FromClause source) {
    super(source);
  }
}
