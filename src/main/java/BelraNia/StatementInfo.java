package BelraNia;

/**
 * The statement a driver works for, as the driver sees it: the parsed query with its parameters,
 * index and limit, the table metadata the statement has looked up, and the normalization of a
 * query by the configured options.
 */
public interface StatementInfo extends StatementListener {
	void setContext(ExecutionContext context);

	ExecutionContext getContext();

	ParsedQuery getQuery();

	int getIndex();

	int getLimit();

	QueryParams getParameters();

	TableInfo[] getTableMetadata(String catalog, String schema, String table) throws Exception;

	void normalize(ParsedQuery query) throws Exception;
}
