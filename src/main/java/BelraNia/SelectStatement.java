package BelraNia;

/**
 * SELECT: the local engine runs the query over the driver chain, reading each table from the
 * driver and computing what the driver does not (filters, joins, grouping, aggregates, order,
 * limit, functions). A SELECT without FROM (SELECT 1, functions) is computed by the engine alone.
 * On a read-only (offline) connection every statement comes here, and what the driver cannot do
 * fails with the driver's error. The run is listed in sys_querystats.
 * With AutoCache on, the run goes through the cache paths of AutoCacheStatement (the engine's rows
 * are written into the cache database as they are read, with CacheQueryResult); otherwise (and
 * for NOCACHE) the engine answers directly.
 */
public class SelectStatement extends AutoCacheStatement {
	@Override
	public void init(JsonConnection conn, ParsedQuery cmd, int timeout) {
		// Only a SELECT that reads a table of the source goes through the cache paths.
		if (!cacheable(cmd)) {
			cacheMode = MODE_NO_CACHE;
		}
		super.init(conn, cmd, timeout);
	}

	/** A SELECT FROM a table of the source; not a FROM-less SELECT (computed by the engine). */
	protected boolean cacheable(ParsedQuery cmd) {
		return cmd.getSelect() != null && !JsonUtil.isNullOrEmpty(cmd.getSelect().getTableName());
	}

	/** Whether the run goes through the cache paths of AutoCacheStatement. */
	private boolean cached() {
		return cacheMode != MODE_DISABLED && cacheMode != MODE_NO_CACHE;
	}

	/** The cache checks of AutoCacheStatement apply only to a run through the cache. */
	@Override
	protected void beforeExecute() throws Exception {
		if (cached()) {
			super.beforeExecute();
		}
	}

	/** Outside the cache the base initialisation of every statement (AbstractStatement's). */
	@Override
	protected void initStatement() throws Exception {
		if (cached()) {
			super.initStatement();
			return;
		}
		logSourceDatetime();
		if (needsRewrite()) {
			settingsCache = currentSettings();
		}
	}

	@Override
	protected ResultSetWrapper executeQuery() throws Exception {
		if (!cached()) {
			return normalizationOptions();
		}
		return super.executeQuery();
	}

	/** The engine's run of the query (the live rows, not the cache). */
	@Override
	protected ResultSetWrapper normalizationOptions() throws Exception {
		if (cached()) {
			// the select list is expanded (SELECT *) so the cache table gets the columns the engine gives
			loadColumnMetadata();
		}
		RowQuery rq = statement != null ? statement : new RowQuery(query, index);
		QueryStat stat = QueryStats.start(connection.getConnectionId(), query.getSql());
		try {
			return ExecModel.execute(source(), connection, rq, parameters, limit);
		} finally {
			QueryStats.finish(stat, -1);
		}
	}

	/** The driver the engine reads the tables from. */
	protected ConnectionContext source() throws Exception {
		return connection.getDriver();
	}
}
