package BelraNia;

/**
 * An OK packet in reply to the session's current command; moreResults tells the client more
 * results follow.
 */
class UpdateResult extends ParsedValue {
  private final ClientSession session;
  private final UpdateCount status;
  private final boolean moreResults;

  public UpdateResult(ClientSession session, UpdateCount status, boolean moreResults) {
    this.session = session;
    this.status = status;
    this.moreResults = moreResults;
  }

  @Override
  public void execute() {
    session.getWriter().writePacket(PacketUtil.okPacket(session.nextSequenceId(), status.affectedRows,
        status.lastInsertId, status.warnings, status.message, moreResults, session.getCharset()));
  }

  @Override
  public int getResultCount() {
    return (int) status.affectedRows;
  }
}
