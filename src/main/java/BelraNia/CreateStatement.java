package BelraNia;

/**
 * CREATE ...: recorded to the server change log, if there is one.
 */
class CreateStatement extends MySqlCommand {
  public CreateStatement(FromClause source) {
    super(source);
  }
}
