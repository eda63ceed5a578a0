package BelraNia;

/**
 * The packet writer of a session: finished packets are reported to the session (writeRaw) and
 * sent on its connection.
 */
class SessionPacketWriter extends PacketWriter {
  private final AbstractSession session;

  /** The transport is the session's own; packets reach it through the session's connection. */
  public SessionPacketWriter(AbstractSession session, SessionTransport transport) {
    this.session = session;
  }

  @Override
  public void writePacket(byte[] packet) {
    session.writeRaw(session.getId(), packet);
    session.sendBytes(packet);
  }
}
