package BelraNia;

/**
 * INSERT (and REPLACE, the upsert): a value for a read-only column is refused unless the
 * connection allows it (allowreadonlycolumnsinupdate), then the driver chain runs the statement.
 */
public class InsertStatement extends RawStatement {
	@Override
	protected void beforeExecute() throws Exception {
		InsertQuery insert = query.getInsert() != null ? query.getInsert() : query.getReplace();
		if (insert != null) {
			UpdateStatement.checkColumns(this, insert.getColumns());
		}
	}
}
