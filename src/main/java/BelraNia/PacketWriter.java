package BelraNia;

import java.io.ByteArrayOutputStream;

/**
 * Builds the body of a MySQL protocol packet: integers little-endian, as the protocol writes
 * them. Subclasses that belong to a session also send finished packets (writePacket).
 */
class PacketWriter {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public void writeByte(int value) {
    out.write(value);
  }

  public void writeInt16(int value) {
    out.write(value);
    out.write(value >>> 8);
  }

  public void writeInt24(int value) {
    writeInt16(value);
    out.write(value >>> 16);
  }

  public void writeInt32(int value) {
    writeInt16(value);
    writeInt16(value >>> 16);
  }

  public void writeInt64(long value) {
    writeInt32((int) value);
    writeInt32((int) (value >>> 32));
  }

  public void writeBytes(byte[] value) {
    out.write(value, 0, value.length);
  }

  public int size() {
    return out.size();
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }

  /** Sends a finished packet; a plain builder has no connection to send on. */
  public void writePacket(byte[] packet) {
    throw new IllegalStateException("This packet writer is not attached to a session.");
  }
}
