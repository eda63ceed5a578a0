package BelraNia;

/**
 * USE database: the database becomes the connection's current catalog, the one unqualified table
 * names are looked up in.
 */
public class UseStatement extends AbstractStatement {
	@Override
	protected ResultSetWrapper executeQuery() throws Exception {
		connection.setCatalogOverride(query.getUse().getName());
		return new UpdateCountResult(0);
	}
}
