package BelraNia;

/**
 * COM_QUIT: closes the session; nothing is sent back.
 */
class BatchTestHandler extends CommandHandler {
  public BatchTestHandler(ClientSession session, ConnectionLog log) {
    super(session, log);
  }

  @Override
  public ParsedValue execute(XmlNode node) throws Exception {
    connection.close();
    return new PacketResponse(null, connection.getWriter());
  }
}
