package BelraNia;

import java.util.Locale;

/**
 * The rewrites a statement applies to a query before a driver sees it, configured as a comma list
 * under ConfigKey.NormalizationOptions: ResolveColumns gives every column of a one-table SELECT
 * its table, ExpandColumns writes SELECT * as the table's columns.
 */
public class NormalizationOptions {
	private boolean resolveColumns;
	private boolean expandColumns;

	/** The options of the list; null when it names none. */
	public static NormalizationOptions parse(String config) {
		if (JsonUtil.isBlank(config)) {
			return null;
		}
		NormalizationOptions options = new NormalizationOptions();
		boolean any = false;
		for (String name : JsonUtil.split(config, true, ",")) {
			String n = name.toLowerCase(Locale.ENGLISH);
			if (n.equals("resolvecolumns")) {
				options.resolveColumns = any = true;
			} else if (n.equals("expandcolumns")) {
				options.expandColumns = any = true;
			}
		}
		return any ? options : null;
	}

	public void apply(ParsedQuery query, StatementInfo statement) throws Exception {
		SelectQuery select = query.getSelect();
		if (select == null) {
			return;
		}
		if (expandColumns && select instanceof SelectQueryWithColumns) {
			expandColumns((SelectQueryWithColumns) select, statement);
		}
		if (resolveColumns) {
			resolveColumns(select, statement);
		}
	}

	/** Columns without a table in a SELECT of one table get that table. */
	public static void resolveColumns(SelectQuery select, StatementInfo statement) {
		TableReference table = select.getTable();
		if (table == null || table.hasJoin() || table.getName() == null) {
			return;
		}
		for (ColumnRef c : select.getColumns()) {
			if (c.tableRef == null && !(c instanceof FunctionRef) && !(c instanceof Wildcard)
					&& c.getClass() == ColumnRef.class) {
				c.tableRef = table;
			}
		}
	}

	/** SELECT * of one table is written as the list of the table's columns. */
	public static void expandColumns(SelectQueryWithColumns select, StatementInfo statement) throws Exception {
		TableReference table = select.getTable();
		if (!select.isAllColumns() || table == null || table.hasJoin() || table.getName() == null
				|| select.getColumns().size() != 1) {
			return;
		}
		TableInfo[] columns = statement.getTableMetadata(table.getCatalog(), table.getSchema(), table.getName());
		if (columns == null || columns.length == 0) {
			return;
		}
		ColumnList2<ColumnRef> items = new ColumnList2<ColumnRef>();
		for (TableInfo column : columns) {
			items.add(new ColumnRef(table, column.getColumnName()));
		}
		select.setColumns(items);
		select.setAllColumns(false);
	}
}
