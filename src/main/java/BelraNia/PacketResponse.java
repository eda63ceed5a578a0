package BelraNia;

/**
 * A result that is a finished packet: execute sends it with the writer. A null packet sends
 * nothing (the handshake after an SSL switch).
 */
class PacketResponse extends ParsedValue {
  private final byte[] packet;
  private final PacketWriter writer;

  public PacketResponse(byte[] packet, PacketWriter writer) {
    this.packet = packet;
    this.writer = writer;
  }

  @Override
  public void execute() {
    if (packet != null) {
      writer.writePacket(packet);
    }
  }
}
