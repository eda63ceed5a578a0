package BelraNia;

/**
 * An error packet in reply to the session's current command.
 */
class ErrorResult extends ParsedValue {
  private final ClientSession session;
  private final ErrorCode error;

  public ErrorResult(ClientSession session, ErrorCode error) {
    this.session = session;
    this.error = error;
  }

  @Override
  public void execute() {
    session.getWriter().writePacket(PacketUtil.errorPacket(session.nextSequenceId(), error, session.getCharset()));
  }
}
