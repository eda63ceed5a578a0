package BelraNia;

/**
 * Works out the parts of a query that do not depend on a row before the query is run: a WHERE
 * condition of a SELECT that is always true (1 = 1) is dropped, and so is every such term of its
 * AND chain, so the driver gets only the conditions that filter rows.
 */
public class PreEvaluator {
	private final JsonConnection connection;

	public PreEvaluator(JsonConnection connection) {
		this.connection = connection;
	}

	/**
	 * @return true when the query was changed.
	 */
	public boolean evaluate(ParsedQuery query) throws Exception {
		if (!(query.getSelect() instanceof SelectQueryWithColumns)) {
			return false;
		}
		SelectQueryWithColumns select = (SelectQueryWithColumns) query.getSelect();
		Session where = select.getWhere();
		if (where == null) {
			return false;
		}
		Session reduced = reduce(where);
		if (reduced == where) {
			return false;
		}
		select.setWhere(reduced);
		if (connection != null) {
			connection.log("Pre-evaluated the WHERE clause [" + where.toSql() + "] to ["
					+ (reduced == null ? "" : reduced.toSql()) + "].", 3);
		}
		return true;
	}

	/** The condition without its always-true terms; null when nothing is left. */
	private static Session reduce(Session condition) {
		if (isTrue(condition)) {
			return null;
		}
		if (condition instanceof LogicalExpression
				&& ((LogicalExpression) condition).getOperator() == LogicalOperator.And) {
			LogicalExpression and = (LogicalExpression) condition;
			Session left = reduce(and.getLeft());
			Session right = reduce(and.getRight());
			if (left == and.getLeft() && right == and.getRight()) {
				return condition;
			}
			if (left == null) {
				return right;
			}
			if (right == null) {
				return left;
			}
			return new LogicalExpression(left, LogicalOperator.And, right);
		}
		return condition;
	}

	private static boolean isTrue(Session condition) {
		return condition.isConstant() && TriState.TRUE.equals(condition.getValue());
	}
}
