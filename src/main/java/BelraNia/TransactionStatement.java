package BelraNia;

/**
 * BEGIN [TRANSACTION], COMMIT and ROLLBACK: the connection's driver begins, commits or rolls back
 * a transaction; a driver without transactions reports its error.
 */
public class TransactionStatement extends AbstractStatement {
	@Override
	protected ResultSetWrapper executeQuery() throws Exception {
		if (query.getCommit() != null) {
			connection.commitTransaction();
		} else if (query.getRollback() != null) {
			connection.rollbackTransaction();
		} else {
			connection.beginTransaction();
		}
		return new UpdateCountResult(0);
	}
}
