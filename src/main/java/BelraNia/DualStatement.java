package BelraNia;

/**
 * SELECT ... FROM dual (with IncludeDualTable): dual is the table of one row and no columns, so
 * the query is computed as the same SELECT without FROM.
 */
public class DualStatement extends SelectStatement {
	/** dual is no table of the source: never cached. */
	@Override
	protected boolean cacheable(ParsedQuery cmd) {
		return false;
	}

	@Override
	protected void beforeExecute() throws Exception {
		ParsedQuery fromless = (ParsedQuery) query.clone();
		((SelectQueryWithColumns) fromless.getSelect()).setTable(null);
		setQuery(fromless);
	}
}
