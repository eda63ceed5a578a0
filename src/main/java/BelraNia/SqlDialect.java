/*
 * Base for SQL dialects: every conversion and formatting hook returns null by default, so a
 * subclass overrides only the ones it supports, while the escape character defaults to a
 * backslash. The two static helpers pass the work to NameParser, handing over the dialect or
 * from-clause parser unchanged.
 */
package BelraNia;

public abstract class SqlDialect {
	public FromClause toSelectExpression(NameToken expr) throws Exception {
		return null;
	}

	public Session toFromSource(NameToken from) throws Exception {
		return null;
	}

	public String formatExpression(FromClause list) throws Exception {
		return null;
	}

	public String formatSource(Session source) throws Exception {
		return null;
	}

	public String formatAlias(NameToken expr) throws Exception {
		return null;
	}

	public String formatTable(TableReference table) throws Exception {
		return null;
	}

	public String formatIdentifier(Identifier identifier) throws Exception {
		return null;
	}

	public String formatJoin(Session left, Session right) throws Exception {
		return null;
	}

	public OrderClause toOrderClause(NameToken orderBy) throws Exception {
		return null;
	}

	public String formatOrderClause(OrderClause order) throws Exception {
		return null;
	}

	public GroupItem toGroupItem(NameToken expr) throws Exception {
		return null;
	}

	public String formatGroupItem(GroupItem group) throws Exception {
		return null;
	}

	public String formatCast(String typeName, String value, String cast) throws Exception {
		return null;
	}

	public String formatGroupBy(ColumnList2<GroupItem> groups) throws Exception {
		return null;
	}

	public Session toSubquery(NameToken expr) throws Exception {
		return null;
	}

	public String formatSubquery(Session source) throws Exception {
		return null;
	}

	public QuotingInfo getTypeMapper() {
		return null;
	}

	/**
	 * Subclasses with a different escape convention override this, and because the return type is
	 * the boxed Character it may also be null.
	 */
	public Character getEscapeChar() {
		return '\\';
	}

	/**
	 * The dialect is passed as the expression parser for NameParser.compile.
	 */
	public static SelectQuery compileStatement(NameToken wrapper, SqlDialect expressionParser) throws Exception {
		return NameParser.compile(wrapper, expressionParser);
	}

	public static Session buildSource(NameToken expr, FromClause fromParser) throws Exception {
		return NameParser.buildSource(expr, fromParser);
	}
}
