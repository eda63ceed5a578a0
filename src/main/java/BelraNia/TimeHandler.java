package BelraNia;

/**
 * COM_STMT_EXECUTE: runs a prepared statement with the parameter values sent (written into its
 * SQL as literals) as the session's query handler runs a query, its result in the binary protocol.
 */
class TimeHandler extends CommandHandler {
  private final TransactionState statements;
  private final DatabaseOpener databases;

  public TimeHandler(ClientSession session, ConnectionLog log, TransactionState statements, DatabaseOpener databases) {
    super(session, log);
    this.statements = statements;
    this.databases = databases;
  }

  @Override
  public ParsedValue execute(XmlNode node) throws Exception {
    byte[] data = node.getData();
    int id = PreparedValues.readInt(data, 0, 4);
    TransactionState.Prepared p = statements.get(id);
    if (p == null) {
      return new ErrorResult(connection, new ErrorCode(1243, "HY000", Messages.format("Unknown prepared statement handler ({0}) given to {1}.", id, "COM_STMT_EXECUTE")));
    }
    String sql = PreparedValues.bind(p, data, connection.getCharset());
    p.longData.clear();
    connection.setBinaryProtocol(true);
    try {
      return new QueryExecutor2(connection, databases, log).execute(XmlNode.of(XmlNode.COM_QUERY, node.getSequenceId(), sql));
    } finally {
      connection.setBinaryProtocol(false);
    }
  }
}
