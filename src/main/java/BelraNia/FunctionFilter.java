package BelraNia;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Rewrites the function calls of a query before it is run: a function filed here under a name is
 * called by its replacement name (a provider names the functions its source knows by other names).
 * The provider can configure its own filter under ConfigKey.CustomizedProviderFunctionFilter; each
 * statement works on a copy of it.
 */
public class FunctionFilter {
	private final Hashtable<String, String> replacements = new Hashtable<String, String>();
	private JsonConnection connection;

	public FunctionFilter() {
	}

	/** A copy of the filter, so the statement's connection is not set on the shared one; null for null. */
	public static FunctionFilter from(FunctionFilter filter) {
		if (filter == null) {
			return null;
		}
		FunctionFilter copy = new FunctionFilter();
		copy.replacements.putAll(filter.replacements);
		return copy;
	}

	/** Calls of the function name are rewritten as calls of the replacement. */
	public void addReplacement(String name, String replacement) {
		replacements.put(name.toUpperCase(Locale.ENGLISH), replacement);
	}

	public void setConnection(JsonConnection connection) {
		this.connection = connection;
	}

	/**
	 * @return true when a function call of the query was rewritten.
	 */
	public boolean apply(ParsedQuery query) throws Exception {
		FromClause statement = query.getStatement();
		if (statement == null || replacements.isEmpty()) {
			return false;
		}
		final boolean[] changed = new boolean[1];
		statement.accept(new NodeVisitor() {
			public void visitTable(TableReference table) {
			}

			public void visitColumn(FromClause fromClause) {
			}

			public void visitExpression(ColumnRef column) {
				if (column instanceof FunctionRef) {
					String replacement = replacements.get(column.getName().toUpperCase(Locale.ENGLISH));
					if (replacement != null) {
						if (connection != null) {
							connection.log("Function [" + column.getName() + "] called as [" + replacement + "].", 3);
						}
						column.name = replacement;
						changed[0] = true;
					}
				}
			}

			public void visitClause(Condition clause) {
			}
		});
		return changed[0];
	}
}
