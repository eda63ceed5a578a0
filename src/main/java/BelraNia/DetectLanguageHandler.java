package BelraNia;

/**
 * COM_STMT_CLOSE: forgets the prepared statement; nothing is sent back.
 */
class DetectLanguageHandler extends CommandHandler {
  private final TransactionState statements;

  public DetectLanguageHandler(ClientSession session, ConnectionLog log, TransactionState statements) {
    super(session, log);
    this.statements = statements;
  }

  @Override
  public ParsedValue execute(XmlNode node) throws Exception {
    statements.remove(PreparedValues.readInt(node.getData(), 0, 4));
    return new PacketResponse(null, connection.getWriter());
  }
}
