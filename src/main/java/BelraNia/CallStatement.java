package BelraNia;

/**
 * Represents a parsed SQL CALL of a stored procedure.
 */
public class CallStatement extends FromClause {

	/**
	 * Simple constructor creating a new instance of the SQL stored procedure call.
	 * 
	 * @param nameToken
	 *            Query to parse
	 * @param sqlDialect
	 *            SQL dialect supported by this parser
	 * @throws Exception
	 *             when the syntax is incorrect
	 */
	public CallStatement(NameToken nameToken, SqlDialect sqlDialect) throws Exception {
		super(sqlDialect);
		// The current token is the CALL keyword; skipping it leaves the procedure name next.
		nameToken.next(); // Skip CALL keyword
		parseProcedureName(nameToken);
		// Parentheses are optional, so "CALL proc" without an argument list is accepted with no
		// parameters.
		if (nameToken.peek().equals(Punctuation.OPEN_PAREN.symbol)) {
			nameToken.next(); // Skip ( keyword
			parseParameters(nameToken);
		}
	}

	/**
	 * Empty constructor for method clone().
	 * 
	 * @param sqlDialect
	 *            SQLdialect
	 */
	private CallStatement(SqlDialect sqlDialect) {
		super(sqlDialect);
	}

	/**
	 * Parse and apply the reference to a stored procedure.
	 * 
	 * @param nameToken
	 *            Query to parse
	 * @throws Exception
	 *             if parsing was unsuccessful
	 */
	private void parseProcedureName(NameToken nameToken) throws Exception {
		String[] nameParts = NameParser.parseQualifiedName(nameToken, dialect);
		// Index 2 of the qualified name is the procedure name; indexes 0 and 1 are passed to
		// TableReference ahead of it.
		if (null == nameParts[2] || 0 == nameParts[2].length()) {
			throw nameToken.error(Messages.get("Expected stored procedure name but statement ended prematurely."));
		}
		name = nameParts[2];
		// The procedure name is used for both the name and the alias of the table reference.
		table = new TableReference(nameParts[0], nameParts[1], name, name);
	}

	/**
	 * Parse and apply the reference to parameters for a stored procedure.
	 * 
	 * @param nameToken
	 *            Query to parse
	 * @throws Exception
	 *             if parsing was unsuccessful
	 */
	private void parseParameters(NameToken nameToken) throws Exception {
		while (true) {
			Session param = NameParser.parseExpression(nameToken, this);
			// Empty expressions are skipped, so "()" and ",," positions add no parameter.
			if (!NameParser.isEmptyExpression(param)) {
				// Only TypedValue expressions are accepted as arguments; anything else is a parse
				// error naming the current token.
				if (param instanceof TypedValue) {
					parameters.add((TypedValue) param);
				} else {
					throw nameToken.error(Messages.format("Expected '?' but found: {0}.", new Object[]{nameToken.current().text}));
				}
			}

			// Any token other than a comma must be the closing parenthesis, which ends the list.
			if (!nameToken.peek().equals(",")) {
				nameToken.expect(Punctuation.CLOSE_PAREN.symbol);
				break;
			}
			nameToken.next(); // Consume comma
		}
	}

	/**
	 * Nothing to validate for a procedure call.
	 * 
	 * @param visitor
	 *            the visitor
	 * @throws Exception
	 *             when the syntax isn't correct
	 */
	@Override
	public void validate(NodeVisitor visitor) throws Exception {
	}

	/**
	 * Return the call stored procedure name.
	 * 
	 * @return the stored procedure name
	 */
	public String getProcedureName() {
		return name;
	}

	/**
	 * Performs a copy of this object.
	 * 
	 * @return a copy of this object
	 */
	@Override
	public Object clone() {
		// The dialect is null here and is expected to be filled in by copyFrom.
		CallStatement obj = new CallStatement(null);
		obj.copyFrom(this);
		return obj;
	}

	/**
	 * Does the work of performing the copy.
	 * 
	 */
	@Override
	protected void copyFrom(FromClause nst) {
		super.copyFrom(nst);
	}
}
