package BelraNia;

/**
 * An error packet in reply to the session's current command.
 */
class ErrorResponse extends ParsedValue {
  private final ClientSession session;
  private final ErrorCode error;

  public ErrorResponse(ClientSession session, ErrorCode error) {
    this.session = session;
    this.error = error;
  }

  @Override
  public void execute() {
    session.getWriter().writePacket(PacketUtil.errorPacket(SequenceIds.next(session.getSequenceId()), error, session.getCharset()));
  }
}
