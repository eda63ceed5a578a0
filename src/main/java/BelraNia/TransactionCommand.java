package BelraNia;

/**
 * BEGIN, START TRANSACTION, COMMIT or ROLLBACK: the remoting server runs no transactions, it answers OK.
 */
class TransactionCommand extends MySqlCommand {
  public TransactionCommand(FromClause source) {
    super(source);
  }
}
