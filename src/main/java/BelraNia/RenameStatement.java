package BelraNia;

/**
 * RENAME ...: recorded to the server change log, if there is one.
 */
class RenameStatement extends MySqlCommand {
  public RenameStatement(FromClause source) {
    super(source);
  }
}
