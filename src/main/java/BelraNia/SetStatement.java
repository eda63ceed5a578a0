package BelraNia;

/**
 * SET name = value: sets the connection property of that name for the rest of the session (the
 * connection keeps which properties may change while it is open). SET @@name is a session
 * variable, stored without its @@.
 */
public class SetStatement extends AbstractStatement {
	@Override
	protected ResultSetWrapper executeQuery() throws Exception {
		KeywordCommand set = query.getSet();
		String name = set.getName();
		if (name.startsWith("@@")) {
			name = name.substring(2);
		}
		String value = null;
		Session expression = set.getValue();
		if (NameParser.isParameter(expression) && !NameParser.isVariable(expression)) {
			TypedValue2 p = parameters == null || parameters.isEmpty() ? null : parameters.get(0);
			value = p == null || p.getValue() == null ? null : p.getValue().toString();
		} else if (expression != null && expression.isConstant()) {
			Object v = expression.getValue().getValue();
			value = v == null ? null : v.toString();
		} else if (expression != null) {
			value = expression.toSql();
		}
		connection.setProperty(name, value);
		return new UpdateCountResult(0);
	}
}
