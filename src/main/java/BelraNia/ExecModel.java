/*
 * Sits between the query engine and a ConnectionContext source, and decides for each query whether
 * the source, a partial evaluation or the engine's own NativeResultSet runs it. executeNativeQuery
 * hands an optional handler to executeQuery2 through a per-thread slot. It runs the query on a
 * read driver taken from the root of the QueryPlan parent chain. executeQuery2 passes queries
 * straight through when the provider asks for it, runs supported SELECTs in the engine, turns
 * UPDATEs with source columns into one UPDATE per selected row on a write driver, and sends
 * everything else to the source. Metadata and transaction calls go through protected hooks that
 * forward to the source and can be overridden when no source is given.
 */
package BelraNia;

import java.util.List;

@SuppressWarnings("unchecked")
public class ExecModel
	implements DataAccess
{
	/**
	 * The wrapped driver; it is null only after the protected constructor, and then the checking
	 * hooks fail their asserts unless overridden.
	 */
	private ConnectionContext source;

	/**
	 * Set by setProvider; it feeds NativeResultSet and PartialQueryRunner and supplies the
	 * passthrough setting read by executeQuery2.
	 */
	private MetadataSource provider;
	
	/**
	 * Computed once in the constructor: true when the source implements DataAccess, so the source
	 * itself builds cursors for non-compound queries.
	 */
	private boolean delegatesQueries;

	/**
	 * Upward link walked by getRootModel; only setParent changes it, as the static execute does
	 * with the driver's statement.
	 */
	private QueryPlan parent;

	/**
	 * Cached result of getRootModel; it stays null while the top of the chain is not a PlanSource.
	 */
	private PlanSource rootModel;

	/**
	 * Static and per thread, so a handler set by one instance is visible to every instance on
	 * the same thread; executeNativeQuery sets it and executeQuery2 consumes it.
	 */
	private static final ThreadLocal<KeyedTable> pendingHandler = new ThreadLocal<KeyedTable>();
	
	/**
	 * Shared counter that gives each instance a sequence number, which appears only in trace
	 * output.
	 */
	private static int nicNumber = 0;
	
	private int counter = nicNumber++;
	
	/**
	 * Global switch for the console trace lines in executeNativeQuery and executeQuery2.
	 */
	public static boolean traceEnabled = false;

	/**
	 * Copied from traceEnabled once, when the class initialises, so later changes to traceEnabled
	 * do not affect it; it gates printUnsupported.
	 */
	public static boolean traceByDefault = traceEnabled;

	/**
	 * Constructs an object based on the specified
	 * ConnectionContext.
	 * 
	 * @param source custom data source instance
	 */
	public ExecModel(ConnectionContext source) {
		this.source = source;
		// A source that is itself a plan node is made a child of this instance in the plan chain.
		if (this.source instanceof QueryPlan || this.source == null)
			((QueryPlan) this.source).setParent(this);

		Asserts.check(this.source != null,
				"You should pass data source instance to ExecModel c-tor");
		Asserts.check(this.source != this,
				  "When class is inherited, you cannot use 'this' instance as argument value in c-tor. "
				+ "You should override ExecModel methods instead.");

		delegatesQueries = this.source instanceof DataAccess;
	}

	/**
	 * Constructs NULL ExecModel instance.
	 */
	protected ExecModel() {
		// With no source, delegatesQueries stays false, so the engine builds every cursor, and
		// each hook that checks source must be overridden.
		this.source = null;
	}
	
	@Override
	public PlanSource getRootModel() {
		if (rootModel!=null)
			return rootModel;
		// Walks parent links to the topmost node; for this -> A -> B with B parentless the result
		// is B, cached only if B is a PlanSource, otherwise null is returned and the walk repeats
		// on the next call.
		QueryPlan root = this;
		while (root.getParent() != null)
			root = root.getParent();
		if (root instanceof PlanSource)
			rootModel = (PlanSource) root;
		return rootModel;
	}
	
	@Override
	public Cursor createCursor(FromClause from, TableReference tableRef, RowMapper mapper)
		throws Exception
	{
		// Compound queries never go to the source, even when it is a DataAccess; see isDelegated.
		return isDelegated(from) ? ((DataAccess)source).createCursor(from, tableRef, mapper) :
			createDefaultCursor(from, tableRef, mapper);
	}
	
	private Cursor createDefaultCursor(FromClause from, TableReference tableRef, RowMapper mapper)
		throws Exception
	{
		// A CompoundQuery gets a CompoundCursor over the whole query; any other FROM is read
		// through a TableCursor over the single table reference.
		if (from instanceof CompoundQuery)
			return new CompoundCursor(source, this, (CompoundQuery)from, mapper);
		return new TableCursor(source, this, tableRef, mapper);
	}

	private ResultSetWrapper executeStatement(SelectQuery query, QueryParams params, 
										QueryClauses nativeClauses,
										KeyedTable handler, int flags)
												throws Exception {
		// A new NativeResultSet for each call, opened before it is returned to the caller.
		NativeResultSet nrs = new NativeResultSet(provider, this);
		nrs.open(query, params, flags, nativeClauses, handler);
		return nrs;
	}
	
	
	/*
	 * UPDATE query execution routine. It executes SELECT equivalent of UPDATE
	 * and executes one UPDATE query for each row in result set.
	 */
	private ResultSetWrapper executeUpdateQuery(UpdateQuery query, 
										QueryParams params, 
										int flags) throws Exception {
		TableReference table = query.getTable();
		ColumnList2 srcColumns = query.getSourceColumns();

		ColumnList2 dstColumns = query.getTargetColumns();
		
		// Select list: one entry per updated column, followed by table.*
		ColumnList2 columns = new ColumnList2();
		
		// Each source expression is selected wrapped in a PLAIN function call, so its value
		// comes first in each row.
		for (int c = 0; c < dstColumns.size(); c++) {
			// Each source expression becomes its own SelectExpression over a one-element list, so
			// its column position matches the index of its target column.
			ColumnList2 cols = new ColumnList2();

			cols.add(srcColumns.get(c));
			columns.add(new SelectExpression(new ExpressionList((Session[]) cols.toArray(new Session[0])), null));
		}
		// table.* after the source values supplies the columns that identify each row in the WHERE
		// part.
		columns.add(new Wildcard(table));
		SelectQueryWithColumns select = new SelectQueryWithColumns(query.getDialect());
		select.setColumns(columns);
		select.setTable(table);
		// Same WHERE as the UPDATE, so only the rows it would change are fetched.
		select.setWhere(query.getWhere());

		// Fetch data
		ResultSetWrapper rows = executeStatement(select, params, new QueryClauses(query), null, 0);

		// Construct update command template
		StringBuilder sbQuery = new StringBuilder("UPDATE ");
		
		sbQuery.append(table.getQualifiedName());
		sbQuery.append(" SET ");
		
		QueryParams mkParams = new QueryParams();
		TableInfo[] tinfo = rows.getColumns();

		// One parameter per selected column; the first columns form the SET part.
		for (int i = 0; i < tinfo.length; i++) {
			// Parameters are named 1..n after column positions, so the third selected column binds
			// to @3.
			String argVal = Integer.valueOf(i+1).toString();
			mkParams.add(new TypedValue2(argVal, 
						tinfo[i].getType(), null));
			// With two targets a and b the template becomes UPDATE <table> SET [a]=@1, [b]=@2.
			if (i < dstColumns.size()) {
				if (i > 0)
					sbQuery.append(", ");
				sbQuery.append("[").append(((ColumnRef) dstColumns.get(i)).getName()).append("]");
				sbQuery.append("=@").append(argVal);
			}
		}
		
		int affected = 0;
		// The write driver comes from the root model and is created once before the loop, then
		// reused for every row.
		ConnectionContext con = getRootModel().createDriver(DriverType.WRITE);
		// Execute SQL modification, the remaining columns form the WHERE part
		while (rows.next()) {
			// The WHERE text is rebuilt for each row because a null value needs IS NULL, which
			// changes the text.
			StringBuilder sbRows = new StringBuilder();
			sbRows.append(sbQuery).append(" WHERE ");
			for (int i = 0; i < tinfo.length; i++) {
				TypedValue2 tvParam = mkParams.get(i);
				Object curValue = rows.getValue(i);
				// Every parameter takes the row's value, the SET ones included; a WHERE column
				// whose value is null stays bound but is not referenced.
				tvParam.setValue(curValue);

				if (i >= dstColumns.size()) {
					// No AND before the first WHERE column; with two targets, five columns and a
					// null fourth column the result is WHERE [c]=@3 AND [d] IS NULL AND [e]=@5.
					if (i > dstColumns.size())
						sbRows.append(" AND ");
					sbRows.append("[")
						.append(tinfo[i].getName())
						.append("]");
					if (curValue == null)
						sbRows.append(" IS NULL");
					else
						sbRows.append("=@").append(tvParam.getName());
				}
			}
			// The update counts of all per-row statements add up to the single count returned.
			affected += con.execute(new RowQuery(ParsedQuery.parse(sbRows.toString()), 1), mkParams, flags).getUpdateCount();
		}
		return new UpdateCountResult(affected);
	}

	/**
	 * Executes the query through the root model's connection and returns
	 * a wrapper over its result.
	 * 
	 * @param query query to execute
	 * 
	 * @param params custom parameters to substitute
	 * 
	 * @param flags execution flags
	 * 
	 * @param nativeClauses clauses to execute natively
	 * 
	 * @param handler handler passed on to executeQuery2 while the query runs

	 * @return Wrapper over ResultSet.
	 * 
	 * @throws Exception
	 */
	@Override
	public ResultSetWrapper executeNativeQuery(SelectQuery query,
		QueryParams params, int flags, QueryClauses nativeClauses, KeyedTable handler) throws Exception {
		// Only SelectQueryWithColumns and CompoundQuery pass; anything else fails before a driver
		// is created.
		if (!QueryChecks.isSupportedQuery(query))
			throw new Exception("Provider doesn't support query: "
					+ query.toSql());

		ConnectionContext con = getRootModel().createDriver(DriverType.READ);

		// Published for this thread before execution so that an executeQuery2 reached on it can
		// take the handler.
		pendingHandler.set(handler);
		try {
			if (traceEnabled)
				System.out.println("*** Executing via new IDataAccess chain *** " + query);

			ParsedQuery hSql = new ParsedQuery(query);

			return con.execute(new RowQuery(hSql, 1), params, flags);
		}
		finally {
			// Cleared even when execution throws, so the handler cannot reach a later query on
			// this thread.
			pendingHandler.remove();
		}
	}

	@Override
	public void setParent(QueryPlan parent) {
		this.parent = parent;
	}

	@Override
	public QueryPlan getParent() {
		return parent;
	}

	@Override
	public void setProvider(MetadataSource provider) {
		// The source receives the provider before any module is attached to it.
		if (source != null)
			source.setConnection(provider);
		this.provider = provider;
		
		// The same eleven modules are attached on every call.
		ProviderModules.attach(this.provider, new QNameModule());
		ProviderModules.attach(this.provider, new EaxModule());
		ProviderModules.attach(this.provider, new RaxModule());
		ProviderModules.attach(this.provider, new ClauseModule());
		ProviderModules.attach(this.provider, new JoinModule());
		ProviderModules.attach(this.provider, new DateFunctionModule());
		ProviderModules.attach(this.provider, new TimestampModule());
		ProviderModules.attach(this.provider, new CalcModule());
		ProviderModules.attach(this.provider, new ProxyModule());
		ProviderModules.attach(this.provider, new PropertiesModule());
		ProviderModules.attach(this.provider, new CryptModule());
	}
	
	@Override
	public void shutdown() throws Exception {
		// The source disconnects first; then the provider's modules are detached and disposed.
		source.disconnect();
		ProviderModules.detach(provider);
		ProviderModules.dispose(provider);
	}
	
	@Override
	public void release() throws Exception {
		source.release();
	}

	@Override
	public ConnectionContext getSource() throws Exception {
		return source;
	}
	
	private static class QueryChecks {
		public static boolean isSelect(RowQuery query)
				throws Exception {
			// A query counts as a SELECT when its parsed text yields a select part.
			return query.getSqlText().getSelect() != null;
		}

		public static boolean isSupportedQuery(FromClause from) {
			return ((from instanceof SelectQueryWithColumns || from instanceof CompoundQuery));
		}
	}
	
	@Override
	public ResultSetWrapper executeQuery2(RowQuery query, 
										QueryParams params, 
										int flags)
		throws Exception {
		boolean queryPassthrough = false;
		
		// The passthrough flag comes from the JsonConnection itself, or else from the provider
		// property read as a boolean that defaults to false.
		if (provider instanceof JsonConnection)
			queryPassthrough = ((JsonConnection)provider).isQueryPassthrough();
		else
			queryPassthrough = JsonUtil.toBoolean(provider.getProperty(PropertyKeys.QUERY_PASSTHROUGH), false);
		
		// Passthrough returns before the pending handler is taken, so the handler is left in
		// place.
		if (queryPassthrough)
			return source.execute(query, params, flags);

		// The handler is taken and cleared at once, so only the first executeQuery2 on this thread
		// after the handler was set sees it.
		KeyedTable handler = pendingHandler.get();
		pendingHandler.remove();

		FromClause from = query.getSqlText().getStatement();

		// Engine path: SELECTs that the source does not take as a DataAccess, every compound query
		// included.
		if (QueryChecks.isSelect(query) && !isDelegated(from)) {

			if (traceEnabled)
				System.out.println("Execmodel(" + counter + " instance).executeQuery() -> " + from);

			SelectQuery jdbcQuery = query.getSqlText().getSelect();
			QueryClauses nativeClauses = 
					new QueryClauses(query.getSqlText().getStatement());

			// The source evaluates the query only when no handler was passed in.
			if (handler == null && source != null
					&& source instanceof QueryEvaluator) {
				Evaluation evaluation = 
						((QueryEvaluator)source).evaluate(query);

				EvaluationStatus eval = evaluation.getStatus();

				if (traceEnabled)
					System.out.println("Evaluation result -> " + eval);
				
				switch (eval) {
				case Complete:
					// The source runs the whole query itself
					break; // only as far as the WHERE: the SELECT list, aggregates, ORDER BY and LIMIT stay the engine's
				// Partial: the clauses are split into those the source supports and those the
				// engine must apply itself.
				case Partial:
					nativeClauses.setClauses(evaluation.getUnsupported(),
							evaluation.getSupported(), eval);
					break;
				default:
					break;
				}

				if (traceByDefault)
					printUnsupported(evaluation.getUnsupported());
				
				// A non-null result from the partial runner ends the call; null falls through to
				// the engine's own execution below.
				PartialQueryRunner pqr = new PartialQueryRunner(provider);
				ResultSetWrapper rc = pqr.run(jdbcQuery, params, flags, this, source);
				if (rc!=null) {
					return rc;
				}
			}
			return executeStatement(jdbcQuery, params, nativeClauses,
					handler, flags);
		}
		// Past this point the query is not an engine SELECT, so a source is required.
		if (source == null)
			throw new Exception("Provider doesn't support query: "
					+ query.getSqlText().getSql());

		// UPDATE with source columns is executed row by row
		if (from instanceof UpdateQuery) {
			UpdateQuery q2010 = (UpdateQuery)from;

			ColumnList2 newcols = q2010.getSourceColumns();
			// An UPDATE without source columns goes to the source unchanged.
			if (newcols!=null && newcols.size() > 0)
				return executeUpdateQuery(q2010, params, flags);
		}
		
		return source.execute(query, params, flags);
	}
	
	private void printUnsupported(List<Object> qc_unsupported) {
		// A null list prints nothing; a column ref also prints its name.
		if (qc_unsupported==null)
			return;
		for (Object r : qc_unsupported) {
			System.out.println("not supported: "+r+((r instanceof ColumnRef)?(((ColumnRef) r).getName()):""));
		}
	}

	private boolean isDelegated(FromClause from) {
		// Compound queries stay in the engine even when the source is a DataAccess.
		return delegatesQueries && !(from instanceof CompoundQuery);
	}
	
	@Override
	public ResultSetWrapper tryExecute(RowQuery query) throws Exception {
		// Always null: this layer offers no direct execution through this call.
		return null;
	}

	@Override
	public DriverCapabilities getDbOption() {
		return fetchDbOption();
	}

	@Override
	public ProcedureInfo[] getViews(String s, String s1, String s2) throws Exception {
		return fetchViews(s, s1, s2);
	}

	@Override
	public String[] getCatalogs() throws Exception {
		return catalogs();
	}

	@Override
	public ColumnInfo[] getTypeInfo(String s) throws Exception {
		return loadTypeInfo(s);
	}

	@Override
	public void flush() throws Exception {
		flushAll();
	}

	@Override
	public boolean getAutoCommit() throws Exception {
		return isAutoCommit();
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws Exception {
		applyAutoCommit(autoCommit);
	}

	@Override
	public void beginTransaction() throws Exception {
		doBeginTransaction();
	}

	@Override
	public void commitTransaction() throws Exception {
		doCommitTransaction();
	}

	@Override
	public void rollbackTransaction() throws Exception {
		doRollbackTransaction();
	}

	@Override
	public int getIsolationLevel() throws Exception {
		return doGetIsolationLevel();
	}

	@Override
	public void setIsolationLevel(int curMode) throws Exception {
		doSetIsolationLevel(curMode);
	}

	/**
	 * Nothing is reset at this layer.
	 */
	@Override
	public void reset() throws Exception {
	}

	@Override
	public ProcedureInfo[] getTables(String s, String s1, String s2) throws Exception {
		return fetchTables(s, s1, s2);
	}

	@Override
	public TableInfo[] getColumns(String s, String s1, String s2) throws Exception {
		return fetchColumns(s, s1, s2);
	}

	@Override
	public ForeignKeyInfo[] getIndexes(String s, String s1, String s2) throws Exception {
		return fetchIndexes(s, s1, s2);
	}

	@Override
	public PrimaryKeyInfo[] getProcedures(String s, String s1, String s2) throws Exception {
		return fetchProcedures(s, s1, s2);
	}

	@Override
	public ProcedureParameterMetadata[] getProcedureParameters(String s, String s1, String s2) throws Exception {
		return fetchProcedureParameters(s, s1, s2);
	}
	
	/**
	 * Each protected hook from here on forwards to source after asserting that it is set; a
	 * subclass built without a source must override the hooks it uses.
	 */
	protected DriverCapabilities fetchDbOption() {
		Asserts.check(source != null, 
				"You should override the method: onGetDbOption");
		return source.getCapabilities();
	}

	public boolean isAutoCommit() throws Exception {
		Asserts.check(source != null, 
				"You should override the method: onGetAutoCommit");
		return source.isAutoCommit();
	}
	
	protected void applyAutoCommit(boolean autoCommit) throws Exception {
		Asserts.check(source != null, 
				"You should override the method: onSetAutoCommit");
		source.setAutoCommit(autoCommit);
	}
	
	protected void doBeginTransaction() throws Exception {
		Asserts.check(source != null, 
				"You should override the method: onBeginTransaction");
		source.beginTransaction();
	}

	protected void doCommitTransaction() throws Exception {
		Asserts.check(source != null, 
				"You should override the method: onCommitTransaction");
		source.commitTransaction();		
	}

	protected void doRollbackTransaction() throws Exception {
		Asserts.check(source != null, 
				"You should override the method: onRollbackTransaction");
		source.rollbackTransaction();		
	}

	protected int doGetIsolationLevel() throws Exception {
		Asserts.check(source != null, 
				"You should override the method: onGetIsolationLevel");
		return source.getIsolationLevel();
	}

	protected void doSetIsolationLevel(int curMode) throws Exception {
		Asserts.check(source != null, 
				"You should override the method: onSetIsolationLevel");
		source.setIsolationLevel(curMode);
	}

	protected ProcedureInfo[] fetchTables(String s, String s1, String s2) throws Exception {
		Asserts.check(source != null, 
				"You should override the method: onGetTables");
		return source.getTables(s, s1, s2);
	}
	
	protected TableInfo[] fetchColumns(String s, String s1, String s2)
			throws Exception {
		Asserts.check(source != null,
				"You should override the method: onGetColumns");
		return source.getColumns(s, s1, s2);
	}

	protected ForeignKeyInfo[] fetchIndexes(String s, String s1, String s2)
			throws Exception {
		Asserts.check(source != null,
				"You should override the method: onGetIndexes");
		return source.getIndexes(s, s1, s2);
	}

	protected PrimaryKeyInfo[] fetchProcedures(String s, String s1, String s2)
			throws Exception {
		Asserts.check(source != null,
				"You should override the method: onGetProcedures");
		return source.getProcedures(s, s1, s2);
	}

	protected ProcedureParameterMetadata[] fetchProcedureParameters(String s, String s1, String s2) throws Exception {
		Asserts.check(source != null,
				"You should override the method: onGetProcedureParameters");
		return source.getProcedureParameters(s, s1, s2);
	}
	
	
    public ProcedureInfo[] fetchViews(String s, String s1, String s2) throws Exception {
        Asserts.check(source != null,
                "You should override the method: onGetViews");
        return source.getViews(s, s1, s2);
    }

	/**
	 * Unlike the hooks above, these forward to the source without checking it first.
	 */
	public String[] catalogs() throws Exception {
		return source.getCatalogs();
	}

	public ColumnInfo[] loadTypeInfo(String s) throws Exception {
		return source.getSchemas(s);
	}

	public void flushAll() throws Exception {
		source.flush();
	}

	@Override
	public MetadataSource getConnection() {
		return provider;
	}

	/**
	 * Runs a query through the engine over a driver: the driver itself when it already is an
	 * engine layer, else a new ExecModel over it with the connection as its provider and the
	 * driver's statement as the root of its plan.
	 */
	public static ResultSetWrapper execute(ConnectionContext driver, MetadataSource connection, RowQuery query,
			QueryParams params, int flags) throws Exception {
		// A driver that already is an ExecModel runs the query itself instead of being wrapped in
		// a second layer.
		if (driver instanceof ExecModel)
			return ((ExecModel) driver).executeQuery2(query, params, flags);
		ExecModel model = new ExecModel(driver);
		model.setProvider(connection);
		// the statement the driver works for is the root of the plan (it gives the write driver)
		if (driver.getStatement() instanceof PlanSource)
			model.setParent((PlanSource) driver.getStatement());
		return model.executeQuery2(query, params, flags);
	}
}
