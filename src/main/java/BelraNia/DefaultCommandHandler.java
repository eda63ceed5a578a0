package BelraNia;

/**
 * The commands the server has no handler for: an error packet naming the command.
 */
class DefaultCommandHandler extends CommandHandler {
  public DefaultCommandHandler(ClientSession session, ConnectionLog log) {
    super(session, log);
  }

  @Override
  public ParsedValue execute(XmlNode node) throws Exception {
    String message = Messages.format("The command {0} is not supported.", XmlNode.typeName(node.getCode()));
    log.write(1, connection.getConnectionId(), message);
    return new ErrorResult(connection, ErrorCode.GENERAL.withMessage(message));
  }
}
