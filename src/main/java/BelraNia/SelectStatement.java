package BelraNia;

/**
 * SELECT: the local engine runs the query over the driver chain, reading each table from the
 * driver and computing what the driver does not (filters, joins, grouping, aggregates, order,
 * limit, functions). A SELECT without FROM (SELECT 1, functions) is computed by the engine alone.
 * On a read-only (offline) connection every statement comes here, and what the driver cannot do
 * fails with the driver's error. The run is listed in sys_querystats.
 */
public class SelectStatement extends AbstractStatement {
	@Override
	protected ResultSetWrapper executeQuery() throws Exception {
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
