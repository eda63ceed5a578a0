/*
 * Handles a field-list command. It logs the request, picks the catalog from the session, and
 * checks the user's privilege for the statement on that catalog's database. When the check passes,
 * it fetches the named table's fields through a FieldFetcher whose schema comes from the
 * DatabaseOpener. A denied check is logged at level 0 and returns an ErrorResult carrying
 * ACCESS_DENIED, and nothing is fetched.
 */
package BelraNia;

final class FieldListCommand extends CommandHandler
{
	private final DatabaseOpener schemaLoader;

	public FieldListCommand(ClientSession serverContext, final DatabaseOpener tableLoader, ConnectionLog poolLogger) {
		super(serverContext, poolLogger);
		schemaLoader = tableLoader;
	}

	@Override
	public ParsedValue execute(XmlNode stmt) throws Exception {
		logger.log(2, context.getConnectionId(), XmlNode.commandName(stmt.getCommand()) + " " + stmt.getArgument());
		// With no current database the lookup falls back to INFORMATION_SCHEMA.
		String catalog = context.getSession().currentDatabase != null ? context.getSession().currentDatabase.getName() : "INFORMATION_SCHEMA";
		String table = stmt.getArgument();

		Privilege statement = new Privilege("COM_FIELD_LIST " + stmt.getArgument(), XmlNode.COM_FIELD_LIST);

		// The statement text carries the table argument, so the denial message names both the
		// command and the table.
		AccessCheck authenticator = new AccessCheck(context.getServer().catalog, context.getServer().catalog.findDatabase(catalog), statement, context.getSession().user.getName());
	    if(!authenticator.isAllowed()) {
		    String em = Messages.format("Access denied for user '{0}'@'{1}'. {2}",
				    new Object[] {context.getSession().user.getName(), context.getSession().user.getHost(),
						    Messages.format("The user {0} does not have the permission for {1}",
								    new Object[] {context.getSession().user.getName(), statement.getName()})});
		    logger.log(0, context.getConnectionId(), em);
			return new ErrorResult(context, ErrorCode.ACCESS_DENIED.withMessage(em));
	    }
		FieldFetcher fetcher = new FieldFetcher(context);
		fetcher.setCatalog(catalog);
		fetcher.setTable(table);
		// Catalog, table and schema are all set on the fetcher before fetch runs. The schema is
		// loaded from the same database entry the access check used.
		fetcher.setSchema(schemaLoader.load(context.getServer().catalog.findDatabase(catalog)));

		// The fetch result is cast to TableInfo[] and wrapped in a FieldListResult.
		TableInfo[] results = (TableInfo[]) fetcher.fetch();
		return new FieldListResult(context, results);
	}
}
