package BelraNia;

/**
 * Several statements of one SQL text, run in their order. The parameters of the text are handed
 * out in order: each statement takes as many as it has markers. The result is the last
 * statement's; the results before it are closed.
 */
public class BatchStatement extends AbstractStatement {
	private final AbstractStatement[] statements;

	public BatchStatement(JsonConnection connection, AbstractStatement[] statements) {
		this.connection = connection;
		this.statements = statements;
	}

	/** Each statement of the batch prepares its own query when it runs. */
	@Override
	protected void initStatement() throws Exception {
	}

	@Override
	protected ResultSetWrapper executeQuery() throws Exception {
		ResultSetWrapper last = null;
		int next = 0;
		for (AbstractStatement s : statements) {
			QueryParams own = new QueryParams();
			FromClause parsed = s.getQuery().getStatement();
			int count = parsed == null ? 0 : parsed.getParameters().size();
			for (int i = 0; i < count && parameters != null && next < parameters.size(); i++) {
				own.add(parameters.get(next++));
			}
			if (last != null) {
				last.close();
			}
			s.setLimit(limit);
			last = s.execute(own);
		}
		return last;
	}

	@Override
	public void close() throws Exception {
		super.close();
		for (AbstractStatement s : statements) {
			s.close();
		}
	}
}
