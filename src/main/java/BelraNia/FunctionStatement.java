package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT from a user function registered with the driver: the function is called with the
 * statement's parameter values as its arguments, and its value is the one row of a column named
 * after the function.
 */
public class FunctionStatement extends AbstractStatement {
	@Override
	protected ResultSetWrapper executeQuery() throws Exception {
		String name = query.getTarget().getName();
		EventHandler function = CallNames.findUserFunction(name);
		if (function == null) {
			throw ExceptionFactory.create("ExecuteException", "Unknown function: {0}.", new Object[] { name });
		}
		Object[] arguments = new Object[parameters == null ? 0 : parameters.size()];
		for (int i = 0; i < arguments.length; i++) {
			arguments[i] = parameters.get(i).getValue();
		}
		Object value = function.invoke(arguments);
		TableInfo column = new TableInfo(function.getName(), 12, 2000);
		ConnectionProperties row = RowFactory.newRow();
		if (value != null) {
			row.setValue(column.getName(), value.toString());
		}
		List<ConnectionProperties> rows = new ArrayList<ConnectionProperties>();
		rows.add(row);
		return new ListDataReader(new TableInfo[] { column }, rows, LocaleFormat.DEFAULT);
	}
}
