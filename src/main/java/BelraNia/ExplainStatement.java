package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * EXPLAIN statement: prepares the statement as it would run, without running it, and shows the
 * plan as rows of (Step, Value): the kind of statement that runs it and the query as the driver
 * gets it after the rewrites (function filter, date criteria, pre-evaluation, default LIMIT).
 */
public class ExplainStatement extends AbstractStatement {
	@Override
	protected ResultSetWrapper executeQuery() throws Exception {
		ParsedQuery explained = ParsedQuery.parse(query.getExplain().getStatement().toSql(),
				query.getStatement().getDialect());
		AbstractStatement plan = new StatementFactory().createStatement(connection, explained);
		plan.parameters = parameters;
		plan.setupStatement();
		plan.beforeExecute();
		plan.initStatement();

		TableInfo step = new TableInfo("Step", 12, 255);
		TableInfo value = new TableInfo("Value", 12, 2000);
		List<ConnectionProperties> rows = new ArrayList<ConnectionProperties>();
		addRow(rows, "Statement", plan.getClass().getSimpleName());
		addRow(rows, "Query", plan.getQuery().toSql());
		return new ListDataReader(new TableInfo[] { step, value }, rows, LocaleFormat.DEFAULT);
	}

	private static void addRow(List<ConnectionProperties> rows, String step, String value) throws JsonException {
		ConnectionProperties row = RowFactory.newRow();
		row.setValue("Step", step);
		row.setValue("Value", value);
		rows.add(row);
	}
}
