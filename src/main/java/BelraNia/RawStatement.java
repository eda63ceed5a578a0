package BelraNia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A statement the connection's driver chain runs as it is: the parsed query (or the text, when it
 * was not parsed) goes to the driver, which returns the rows or the count of changed rows. DELETE,
 * EXEC and CALL, DDL, and every statement of a QueryPassthrough connection run this way; a driver
 * that cannot run one reports its own error. An INSERT, UPDATE, DELETE or REPLACE is recorded as
 * the connection's last batch (sys_identity): with the rows the driver gave back for it, or, when
 * it gave a count, with none (the driver's own LastResultInfo then stands for them). The caller
 * gets the count of changed rows (the rows the driver gave back, read through sys_identity). The
 * run is listed in sys_querystats.
 */
public class RawStatement extends AbstractStatement {
	private static final AtomicInteger batches = new AtomicInteger();

	@Override
	protected ResultSetWrapper executeQuery() throws Exception {
		RowQuery rq = statement != null ? statement : new RowQuery(query, index);
		QueryStat stat = QueryStats.start(connection.getConnectionId(), query.getSql());
		ResultSetWrapper result;
		int affected = -1;
		try {
			result = connection.getDriver().execute(rq, parameters, limit);
			affected = result == null ? -1 : result.getUpdateCount();
		} finally {
			QueryStats.finish(stat, affected);
		}
		if (query.getInsert() == null && query.getUpdate() == null && query.getDelete() == null
				&& query.getReplace() == null) {
			return result;
		}
		List<ConnectionProperties> rows = null;
		if (result != null && result.getUpdateCount() < 0) {
			rows = new ArrayList<ConnectionProperties>();
			TableInfo[] columns = result.getColumns();
			try {
				while (result.next()) {
					ConnectionProperties row = RowFactory.newRow();
					for (int i = 0; i < columns.length; i++) {
						Object value = result.getValue(i);
						if (value != null) {
							row.setValue(columns[i].getColumnName(), value.toString());
						}
					}
					rows.add(row);
				}
			} finally {
				result.close();
			}
			result = new UpdateCountResult(rows.size());
		}
		connection.setLastBatch(new BatchInfo(query, query.getTarget(), String.valueOf(batches.incrementAndGet()), rows));
		return result;
	}
}
