/*
 * Base class for statements run over a JsonConnection. init binds the connection, query and index
 * and derives the fetch settings. execute logs the query, registers the statement with the driver
 * and, only when no prepared plan exists, runs setupStatement, beforeExecute and initStatement;
 * needsRewrite, called from initStatement, may rewrite the query, add a MaxRows limit and refresh
 * those settings. Subclasses supply executeQuery and may wrap its reader through wrapResult.
 * prepare can build a RowQuery plan through the driver, after which execute skips the setup steps.
 * A case-insensitive property table holds per-statement data such as cached table metadata, and
 * close releases the readers and that table.
 */
package BelraNia;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AbstractStatement implements StatementInfo, PlanSource {
	/**
	 * Command codes for the command argument of resolveFetchSettings; only COMMAND_BULK_UPDATE is
	 * tested there.
	 */
	public static final int COMMAND_QUERY = 0;
	public static final int COMMAND_BULK_UPDATE = 1;
	public static final int COMMAND_BATCH = 2;

	// statement/query
	protected JsonConnection connection;
	/**
	 * Refreshed from the connection's context at the start of each execute.
	 */
	protected ConnectionLog sqlDialect;
	protected QueryParams parameters = new QueryParams();
	protected ParsedQuery query;
	/**
	 * Also passed as the command code to resolveFetchSettings by currentSettings, so a value of 1
	 * selects the bulk-update case.
	 */
	protected int index;
	/**
	 * Besides a row limit, ModeUtil reads this value to detect schema-only and plan-only modes;
	 * only zero lets needsRewrite apply MaxRows.
	 */
	protected int limit;
	protected boolean prepared;
	protected ResultSetWrapper result;
	/**
	 * A null value makes loadColumnMetadata return without loading anything.
	 */
	protected TableReference settingsCache;
	/**
	 * Loaded once by loadColumnMetadata and reused on later calls.
	 */
	protected Hashtable<String, ContinuationToken> columnMetadata;
	/**
	 * When non-null, execute skips setupStatement, beforeExecute and initStatement.
	 */
	protected RowQuery statement;
	protected int flags = 3;
	/**
	 * True only while prepare runs, so logSourceDatetime applies no parameter formats during
	 * preparation.
	 */
	private boolean preparing;
	private BinaryHandler binaryHandler;
	private Hashtable<String, Object> properties;
	/**
	 * Set by markStart right before executeQuery.
	 */
	public long startTime;

	protected AbstractStatement() {
		limit = 0;
	}

	@Override
	public void setContext(ExecutionContext context) {
	}

	/**
	 * @return always null.
	 */
	@Override
	public ExecutionContext getContext() {
		return null;
	}

	/**
	 * Every failure leaves as a JsonException: one already of that type is rethrown unchanged,
	 * anything else is logged at level 0 and wrapped.
	 */
	public ResultSetWrapper execute(QueryParams parameters) throws Exception {
		sqlDialect = connection.getContext();
		this.parameters = parameters;

		// logging setup
		long startTime = 0;
		// The local startTime shadows the field and times the log line; it stays 0 unless
		// verbosity is at least 2, which is also the only case in which logQuery runs.
		if (connection.getLogVerbosity() >= 2) {
			startTime = System.currentTimeMillis();
			connection.log(Messages.format("Executing query: [{0}].", new Object[] { query.getSql() }), 2);
			if (parameters != null && parameters.size() > 0) {
				StringBuffer strBuf = new StringBuffer();
				// Each parameter is written as name = value, using its position when unnamed; two
				// unnamed parameters 5 and null give "0 = 5, 1 = null".
				for (int x = 0; x < parameters.size(); x++) {
					TypedValue2 param = parameters.get(x);
					if (x != 0) {
						strBuf.append(", ");
					}
					strBuf.append(param.getName() == null ? x + "" : param.getName());
					strBuf.append(" = ");
					strBuf.append(param.getValue() == null ? "null" : param.getValue());
				}
				connection.log(Messages.format("Parameter: {0}", 
						new Object[]{strBuf.toString()}), 2);
			}
		}

		// execution
		this.getConnection().getDriver().setStatement(this);
		try {
			// A prepared plan means prepare already ran initStatement.
			if (statement == null) {
				// driver-specific setup, executed before other setup
				setupStatement();
				
				beforeExecute();

				// Rewrite the query before the statement is parsed

				initStatement();
			}

			markStart();
			ResultSetWrapper reader = executeQuery();

			// A null reader means the subclass cannot run this query.
			if (reader == null)
				throw ExceptionFactory.create("ExecuteException", 
						"The query cannot be executed: {0} is not supported.", 
						new Object[]{ query.toSql() });

			result = wrapResult(reader);

			// logging the executed query
			if(!(reader instanceof DeferredResult) || !((DeferredResult)reader).isDeferred()){
				// Reached unless the reader is a DeferredResult that is still deferred; the -1 row
				// count makes logQuery print only the duration.
				if (connection.getLogVerbosity() >= 2) {
					logQuery(connection, query, limit, -1L, startTime);
				}
			}

			return result;
		} catch (Exception e) {
			// The placeholder covers a statement whose init never supplied a query.
			String message = query == null ? "<NULL>" : query.getSql();
			connection.log("Query Failed: [" + message + "]. Error: " 
					+ ExceptionFormatter.format(e),
					0);
			if (e instanceof JsonException)
				throw e;

			throw new JsonException("DriverStatement", ExceptionFormatter.format(e));
		}
	}

	/**
	 * Prepares the query through the driver when prepared statements are
	 * allowed.
	 * 
	 * @throws Exception
	 *             If an error occurs while preparing the query.
	 */
	public void prepare() throws Exception {
		preparing = true;
		try {
			ConnectionContext driver = connection.getDriver();
			RowQuery rq = new RowQuery(query, index);
			ResultSetWrapper reader = null;
			// The property defaults to false, so without it driver.prepare is never called and
			// statement is left null.
			if (JsonUtil.parseBoolean(connection.getProperty("AllowPreparedStatement"),
					false)) {
				reader = driver.prepare(rq);
			}
			if (reader == null)
				statement = null;
			else {
				try {
				// initStatement runs before statement is assigned, so a failing rewrite leaves no
				// plan behind.
				this.initStatement();

				statement = rq;
				// Maps each metadata key to the comma-separated type names of its columns, built
				// by columnTypes.
				Hashtable<String, String> types = new Hashtable<String, String>();

				if (columnMetadata == null)
					columnMetadata = loadColumnMetadata();

				if (columnMetadata != null) {
					Enumeration<String> en = columnMetadata.keys();
					while (en.hasMoreElements()) {
						String name = en.nextElement();
						types.put(name, columnTypes((ContinuationToken) columnMetadata
								.get(name)));
					}
				}

				statement.setResult(reader, types);
				} catch (Exception e) {
					// The reader from driver.prepare is closed on any failure; errors from closing
					// are dropped so the original exception propagates.
					try {
						reader.close();
					} catch (Exception ex) {
						// ignored
					}
					throw e;
				}
			}
		} finally {
			// Reset even on failure so later logSourceDatetime calls apply formats again.
			preparing = false;
		}
	}

	public JsonConnection getConnection() {
		return connection;
	}

	@Override
	public ParsedQuery getQuery() {
		return query;
	}

	public void setConnection(JsonConnection c) {
		connection = c;
	}
	
	@Override
	public TableInfo[] getTableMetadata(String catalog, String schema,
			String table) throws Exception {
		//get hash of tablemetadata
		String key = "TableMetadata";
		// The cache lives in the property table under a lowercased key, so close discards it.
		Hashtable<String, TableInfo[]> datastoreCache = (Hashtable<String, TableInfo[]>) this.getProperty(key);
		if(datastoreCache == null) {
			datastoreCache = new  Hashtable<String, TableInfo[]> ();
			setProperty(key, datastoreCache);
		}

		// Only the normalized table name forms the cache key; catalog and schema are not part of
		// it.
		table = NameUtil2.normalizeName(table);

		// Cached results are returned without querying the connection again.
		if (datastoreCache.containsKey(table))
			return (TableInfo[]) datastoreCache.get(table);

		TableInfo[] tables = connection.findEntries(catalog, schema, table);
		// Null results are not cached, so the next call asks the connection again.
		if (tables != null)
			datastoreCache.put(table, tables);

		return tables;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public int getLimit() {
		return limit;
	}
	
	public void setLimit(int l) {
		limit = l;
	}

	public void setPrepared(boolean p) {
		prepared = p;
	}

	@Override
	public QueryParams getParameters() {
		return parameters;
	}

	public void setParameters(QueryParams p) {
		parameters = p;
	}

	public void close() throws Exception {
		if (result != null) {
			result.close();
			result = null;
		}

		if (statement != null) {
			ResultSetWrapper reader = statement.getResult();
			if (reader != null)
				try {
					reader.close();
				} catch (Exception ex) {
					// ignored
				}
		}
		statement = null;

		if (properties != null)
			properties = null;
	}

	public void init(JsonConnection connection, ParsedQuery query, int index) {
		this.connection = connection;
		this.query = query;
		this.index = index;
		// index is passed as the command code when deriving the settings.
		settingsCache = currentSettings();
	}

	public void setProperty(String key, Object value) {
		// Null or empty keys are ignored, and keys are lowercased so "TableMetadata" and
		// "tablemetadata" name the same entry.
		if (JsonUtil.isNullOrEmpty(key))
			return;

		if (properties == null)
			properties = new Hashtable<String, Object>();

		key = key.toLowerCase();
		if (properties.containsKey(key)) {
			// A null value for an existing key removes the entry.
			if (value == null)
				properties.remove(key);
			else
				properties.put(key, value);
		} else
			properties.put(key, value);
	}

	public Object getProperty(String key) {
		if (JsonUtil.isNullOrEmpty(key))
			return null;

		if (properties == null)
			return null;

		key = key.toLowerCase();
		if (properties.containsKey(key))
			return properties.get(key);

		return null;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public RowQuery getPlan() {
		return this.statement;
	}

	BinaryHandler getBinaryHandler() throws Exception {
		if (binaryHandler == null) {
			// Instantiated once from the Class configured under BinaryDataOperation and then
			// reused; stays null when nothing is configured.
			Object c = ConfigRegistry.current
					.getValue(ConfigKey.BinaryDataOperation);
			if (c != null) {
				binaryHandler = (BinaryHandler) ((Class<?>) c).newInstance();
			}
		}

		return binaryHandler;
	}

	/**
	 * Without a statement the result is an empty reference; under passthrough it is the
	 * statement's table as is; for command 1 or an UPDATE it is a copy of the table (null if there
	 * is none); for a DELETE it is the table itself; otherwise an empty reference.
	 */
	public static TableReference resolveFetchSettings(
			JsonConnection connection, ParsedQuery query, int command) {

		if (query.getStatement() == null)
			return new TableReference("");

		if (connection.isQueryPassthrough()) {
			if (query.getStatement() != null)
				return query.getStatement().getTable();
			else
				return new TableReference("");
		}

		if (command == COMMAND_BULK_UPDATE
				|| query.getUpdate() != null) {
			TableReference settings = query.getStatement().getTable();

			if (settings != null)
				settings = settings.copy();

			return settings;
		} else {
			if (query.getDelete() != null)
				return query.getStatement().getTable();
			else
				return new TableReference("");
		}
	}

	@Override
	public ConnectionContext createDriver(DriverType authentication)
			throws Exception {
		// The new driver is bound to this statement before it is returned.
		ConnectionContext driver = connection.createDriverOfType(authentication);
		driver.setStatement(this);
		return driver;

	}

	/**
	 * Returns the default dialect.
	 * 
	 * @return The default normalizer, based on the config.
	 */
	protected static NormalizingDialect defaultDialect() throws JsonException {
		try {
			Object dialectConfig = ConfigRegistry.current.getValue(
					ConfigKey.Dialect);
			// Without configuration the "Sqlite" dialect is used; a value that is neither
			// SqlDialect nor String fails the cast and surfaces as JsonException.
			if (null == dialectConfig)
				return NormalizingDialect.forName("Sqlite");
			else if (dialectConfig instanceof SqlDialect)
				return NormalizingDialect.forDialect((SqlDialect) dialectConfig);
			else
				return NormalizingDialect.forName((String) dialectConfig);
		} catch (Exception ex) {
			throw new JsonException("", ExceptionFormatter
					.format(ex));
		}
	}

	private static NormalizationOptions normalizationOptions() {
		String config = ConfigRegistry.current
				.getString(ConfigKey.NormalizationOptions, "");
		// A missing setting is parsed as the empty string.
		return NormalizationOptions.parse(config);
	}

	protected void markStart() throws Exception {
		startTime = System.currentTimeMillis();
	}

	protected ResultSetWrapper wrapResult(ResultSetWrapper reader)
			throws Exception {
		// Identity hook for subclasses that wrap the executor's reader.
		return reader;
	};

	/**
	 * Prepares the query before execution and refreshes the fetch settings
	 * if the query was rewritten.
	 * 
	 */
	protected void initStatement() throws Exception {
		// Formats are applied before rewriting; if normalization replaces the query, setQuery
		// applies them again to the new one.
		logSourceDatetime();

		if (needsRewrite()) {
			// changing the fetch settings if the query was rewritten.
			settingsCache = currentSettings();
		}
	};

	/**
	 * Steps to be taken before the statement is executed. Default
	 * implementation (empty) is provided, to be overriden
	 * 
	 * @throws Exception
	 */
	protected void beforeExecute() throws Exception {
	}

	/**
	 * Driver-specific setup step. Does nothing by default.
	 * 
	 * @exception Exception
	 */
	protected void setupStatement() throws Exception {
	}

	/**
	 * Steps run in this order for non-passthrough queries with a statement: function filter, date
	 * rewrite, normalization, pre-evaluation; the result tells whether any step changed the query.
	 */
	public boolean needsRewrite() throws Exception {
		boolean performed = false;

		if (connection.isQueryPassthrough() == false) {
			if (query.getStatement() != null) {
				// Rewrite the query before the statement is processed
				FunctionFilter customFilter = FunctionFilter.from((FunctionFilter) ConfigRegistry.current.getValue(ConfigKey.CustomizedProviderFunctionFilter));
				// A configured filter is passed through FunctionFilter.from; without one a default
				// filter is used.
				if(customFilter == null)
					customFilter = new FunctionFilter();

				customFilter.setConnection(connection);
				performed |= customFilter.apply(query);

				if (ConfigRegistry.current.getBoolean(ConfigKey.CriteriaDateFilter, false))
					performed |= (new DateComparisonRewriter(connection)
							.rewrite(query));

				if (ConfigRegistry.current.getBoolean(ConfigKey.AllowNormalizeSQL, false)) {
					// The normalized SQL is re-parsed into a new ParsedQuery that preEvaluate then
					// works on; performed becomes true whether or not the text changed.
					setQuery(ParsedQuery.parse(defaultDialect().normalize(query.getStatement())));
					performed = true;
				}

				performed |= preEvaluate();
			}
		}

		// apply the MaxRows limit to plain selects
		int defaultLimit = JsonUtil.parseInt(connection.getProperty("MaxRows"), -1);
		// Example: MaxRows=100, limit 0, and a SELECT without LIMIT that the scanner accepts gets
		// LIMIT 100; a missing MaxRows parses to -1 and skips this.
		if (limit == 0
				&& !(this instanceof SysStatement)
				&& (SqlFeatures.isSupported("limit"))
				&& !connection.isQueryPassthrough()
				&& query.getSelect() != null
				&& defaultLimit >= 0) {
			// An existing LIMIT is kept and no default is added.
			if (LimitScanner.getLimitCount(query.getSelect()) > 0)
				return performed;

			LimitScanner scan = new LimitScanner();
			scan.scan(query);
			if (scan.canApplyLimit()) {
				((SelectQueryWithColumns) query.getSelect()).setLimit(
						new TypedValue(DataType.NUMBER, defaultLimit
								+ ""));
				performed = true;
			}
		}

		return performed;
	}

	@Override
	public void normalize(ParsedQuery query) throws Exception {
		try {
			NormalizationOptions values = AbstractStatement.normalizationOptions();

			// Failures here are logged as warnings at level 2 and never thrown.
			if (values != null)
				values.apply(query, this);
		} catch (Exception ex) {
			connection.log(Messages.format("Warning: {0}",
					new Object[] { JsonUtil.getMessage(ex) }), 2);
		}
	}

	protected abstract ResultSetWrapper executeQuery() throws Exception;

	/**
	 * Passes the query and its parameters with the configured source
	 * datetime format to the environment, unless the statement is being
	 * prepared.
	 * 
	 * @throws Exception
	 */
	public void logSourceDatetime() throws Exception {
		// Skipped while preparing and in schema-only or plan-only mode.
		boolean writeLog = !preparing
				&& !ModeUtil.isSchemaOnly(this.limit) && !ModeUtil.isPlanOnly(this.limit);

		if (!writeLog)
			return;

		// Every parameter receives this single format, whatever its type.
		formatParameters(
				query,
				parameters,
				ConfigRegistry.current.getString(
						ConfigKey.SourceDatetimeStringFormat,
						"yyyy-MM-dd'T'HH:mm:ss.fffzzz"));
	}

	protected TableReference currentSettings() {
		return resolveFetchSettings(connection, query, index);
	}

	/**
	 * Loads metadata for the columns of the tables used by the query.
	 */
	protected Hashtable<String, ContinuationToken> loadColumnMetadata()
			throws Exception {
		
		// Returns the cached map, or null when no fetch settings were derived.
		if (columnMetadata != null || settingsCache == null)
			return columnMetadata;

		Hashtable<String, ContinuationToken> returnValue = null;

		// Retrieve column information for every table involved in the query
		if (query.getSelect() != null) {
			// Select columns are resolved and expanded before the columns are fetched by table.
			NormalizationOptions.resolveColumns(query.getSelect(), this);

			if (query.getSelect() instanceof SelectQueryWithColumns)
				NormalizationOptions.expandColumns((SelectQueryWithColumns) query.getSelect(), this);
		}

		returnValue = connection.getColumnsByTable(query.getStatement());
		
		return columnMetadata = returnValue;
	}

	protected void setQuery(ParsedQuery newQuery) throws Exception {
		query = newQuery;

		// A replaced query gets the datetime formats applied again.
		logSourceDatetime();
	}

	/**
	 * Check that a given column is not read-only. If so, raise an exception.
	 * 
	 * @param col  The column to check.
	 * @param columnMetadata  Column metadata for this table.
	 */
	protected static void checkReadOnlyColumn(JsonConnection connection, ColumnRef col,
			ContinuationToken columnMetadata) throws Exception {
		// don't do the checking if the user says it's okay
		boolean allowUpdate = connection.getBooleanProperty("allowreadonlycolumnsinupdate", false);
		// A column unknown to the metadata counts as writable; the allowreadonlycolumnsinupdate
		// property, default false, lets read-only columns pass.
		boolean readonly = columnMetadata.containsName(col.getName()) && columnMetadata.isReadOnly(col
				.getName());

		if (readonly && !allowUpdate)
			throw ExceptionFactory.create("ReadOnlyException", 
					"Column [{0}] could not be updated. This column is read-only.",
					new Object[]{ col.getName() });
	}

	protected boolean preEvaluate() throws JsonException {
		PreEvaluator evaluator = new PreEvaluator(
				getConnection());
		try {
			return evaluator.evaluate(query);
		} catch (Exception ex) {
			// Any exception, JsonException included, is rewrapped under the "preEvaluate" code.
			throw new JsonException("preEvaluate", JsonUtil.getMessage(ex));
		}
	}

	/** Logs the executed query and, when the row count is known, the rows it gave. */
	private static void logQuery(JsonConnection connection, ParsedQuery query, int limit, long rows, long startTime) {
		StringBuilder sb = new StringBuilder(Messages.format("Executed query: [{0}].", query.getSql()));
		if (ModeUtil.isSchemaOnly(limit))
			sb.append(" ").append(Messages.format("Mode: [Schema Only]."));
		// Example: startTime 1000 and a current time of 1250 with rows -1 give "Success: (250
		// ms)."
		long ms = System.currentTimeMillis() - startTime;
		if (rows >= 0)
			sb.append(" ").append(Messages.format("Success: {0} results ({1} ms).", rows, ms));
		else
			sb.append(" ").append(Messages.format("Success: ({0} ms).", ms));
		connection.log(sb.toString(), 2);
	}

	/** Date and time parameter values are written in the source's date-time format. */
	private static void formatParameters(ParsedQuery query, QueryParams parameters, String format) {
		if (parameters == null)
			return;
		for (TypedValue2 p : parameters)
			p.setFormats(new String[] { format });
	}

	/** The type names of a table's columns, in column order, separated by commas. */
	private static String columnTypes(ContinuationToken columns) throws JsonException {
		StringBuilder sb = new StringBuilder();
		// Example: columns typed VARCHAR and INTEGER give "VARCHAR,INTEGER"; no columns give an
		// empty string.
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(columns.get(i).getTypeName());
		}
		return sb.toString();
	}
}
