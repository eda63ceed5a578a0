package BelraNia;

/**
 * COM_STMT_RESET: drops the long data sent for the prepared statement's parameters; OK, or an
 * error for an unknown statement.
 */
class FieldAttributesHandler extends CommandHandler {
  private final TransactionState statements;

  public FieldAttributesHandler(ClientSession session, ConnectionLog log, TransactionState statements) {
    super(session, log);
    this.statements = statements;
  }

  @Override
  public ParsedValue execute(XmlNode node) throws Exception {
    int id = PreparedValues.readInt(node.getData(), 0, 4);
    TransactionState.Prepared p = statements.get(id);
    if (p == null) {
      return new ErrorResult(connection, new ErrorCode(1243, "HY000", Messages.format("Unknown prepared statement handler ({0}) given to {1}.", id, "COM_STMT_RESET")));
    }
    p.longData.clear();
    return new UpdateResult(connection, new UpdateCount(0), false);
  }
}
