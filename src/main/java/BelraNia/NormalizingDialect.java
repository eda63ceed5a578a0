package BelraNia;

/**
 * The dialect a statement is rewritten in when the provider normalizes SQL (ConfigKey.AllowNormalizeSQL):
 * normalize gives the statement's text as the dialect writes it, which is then parsed again.
 */
public class NormalizingDialect {
	private final String name;
	private final SqlDialect dialect;

	private NormalizingDialect(String name, SqlDialect dialect) {
		this.name = name;
		this.dialect = dialect;
	}

	/** A named dialect written with the parser's default dialect hooks. */
	public static NormalizingDialect forName(String name) {
		return new NormalizingDialect(name, ParsedQuery.defaultDialect());
	}

	public static NormalizingDialect forDialect(SqlDialect dialect) {
		return new NormalizingDialect(dialect.getClass().getSimpleName(), dialect);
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
