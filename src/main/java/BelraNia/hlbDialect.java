package BelraNia;

/**
 * The dialect a statement is rewritten in when the provider normalizes SQL (ConfigKey.AllowNormalizeSQL):
 * normalize gives the statement's text as the dialect writes it, which is then parsed again.
 */
public class hlbDialect {
	private final String name;
	private final SqlDialect dialect;

	private hlbDialect(String name, SqlDialect dialect) {
		this.name = name;
		this.dialect = dialect;
	}

	/** A named dialect written with the parser's default dialect hooks. */
	public static hlbDialect forName(String name) {
		return new hlbDialect(name, ParsedQuery.defaultDialect());
	}

	public static hlbDialect forDialect(SqlDialect dialect) {
		return new hlbDialect(dialect.getClass().getSimpleName(), dialect);
	}

	@Override
	public String toString() {
		return name;
	}

	/** The statement as SQL of this dialect: the dialect's own text when it writes one, else the standard text. */
	public String normalize(FromClause statement) throws Exception {
		String text = dialect.formatExpression(statement);
		return text != null ? text : statement.toSql();
	}
}
