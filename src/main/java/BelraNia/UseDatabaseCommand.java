/*
 * Logs the request at level 2 and looks up the named database in the server catalog. An unknown
 * name returns error 1049 with state "42000". Otherwise the name becomes the session's current
 * database and a zero-count update result is returned.
 */
package BelraNia;

final class UseDatabaseCommand extends CommandHandler {
    public UseDatabaseCommand(ClientSession clientConnection, ConnectionLog connectionLog) {
        super(clientConnection, connectionLog);
    }

    @Override public ParsedValue execute(XmlNode node) throws Exception {
        log.write(2, connection.getConnectionId(), XmlNode.typeName(node.getType()) + " " + node.getText());

        Database db = connection.getServer().catalog.findDatabase(node.getText());
        if (db == null)
            return
                new ErrorResult(connection, new ErrorCode(1049, "42000", Messages.format("Unknown database '{0}'.",new Object[] {node.getText()})));

        connection.getSession().currentDatabase = db;

        return
            new UpdateResult(connection, new UpdateCount(0, 0, 0, Messages.get("Database Changed.")), false);
    }
}
