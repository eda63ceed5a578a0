package BelraNia;

/**
 * UPDATE: a read-only target column is refused unless the connection allows it
 * (allowreadonlycolumnsinupdate), then the driver chain runs the statement.
 */
public class UpdateStatement extends RawStatement {
	@Override
	protected void beforeExecute() throws Exception {
		if (query.getUpdate() != null) {
			checkColumns(this, query.getUpdate().getTargetColumns());
		}
	}

	/** Checks the written columns against the columns of the statement's table. */
	static void checkColumns(AbstractStatement statement, ColumnList2<ColumnRef> columns) throws Exception {
		TableReference table = statement.query.getTarget();
		if (table == null || columns == null || columns.isEmpty()) {
			return;
		}
		TableInfo[] tableColumns = statement.getTableMetadata(table.getCatalog(), table.getSchema(), table.getName());
		if (tableColumns == null) {
			return;
		}
		ContinuationToken metadata = new ContinuationToken(tableColumns);
		for (ColumnRef col : columns) {
			checkReadOnlyColumn(statement.connection, col, metadata);
		}
	}
}
