package BelraNia;

/**
 * A message of the binary protocol: an opcode and a body. On the wire it is the opcode, the body
 * length and the body; subclasses put their fields into the body before encoding and read them
 * back after decoding.
 */
class BaseMessage {
  private int opcode = 0;
  private byte[] body = new byte[0];

  public void setOpcode(int opcode) {
    this.opcode = opcode;
  }

  public int getOpcode() {
    return opcode;
  }

  public void setBody(byte[] body) {
    this.body = body == null ? new byte[0] : body;
  }

  public byte[] getBody() {
    return body;
  }

  public byte[] encode() {
    PacketBuffer writer = new PacketBuffer();
    writer.writeInt(opcode);
    writer.writeInt(body.length);
    writer.writeBytes(body);
    return writer.toByteArray();
  }

  public void decode(byte[] packet) {
    PacketBuffer reader = new PacketBuffer(packet);
    opcode = reader.readInt();
    body = reader.readBytes(reader.readInt());
  }
}
