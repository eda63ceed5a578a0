package BelraNia;

import java.io.ByteArrayOutputStream;

/**
 * A byte buffer of a message: written in order and turned into bytes, or read in order from the
 * bytes given. Integers are four bytes, most significant first.
 */
class PacketBuffer {
  private final ByteArrayOutputStream out;
  private final byte[] data;
  private int position;

  public PacketBuffer() {
    this.out = new ByteArrayOutputStream();
    this.data = null;
  }

  public PacketBuffer(byte[] data) {
    this.out = null;
    this.data = data == null ? new byte[0] : data;
  }

  public void writeInt(int value) {
    out.write(value >>> 24);
    out.write(value >>> 16);
    out.write(value >>> 8);
    out.write(value);
  }

  public void writeByte(byte value) {
    out.write(value);
  }

  public void writeBytes(byte[] value) {
    out.write(value, 0, value.length);
  }

  public int readInt() {
    need(4);
    int value = ((data[position] & 0xFF) << 24) | ((data[position + 1] & 0xFF) << 16)
        | ((data[position + 2] & 0xFF) << 8) | (data[position + 3] & 0xFF);
    position += 4;
    return value;
  }

  public byte readByte() {
    need(1);
    return data[position++];
  }

  public byte[] readBytes(int count) {
    need(count);
    byte[] result = new byte[count];
    System.arraycopy(data, position, result, 0, count);
    position += count;
    return result;
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }

  private void need(int count) {
    if (count < 0 || data.length - position < count) {
      throw new IllegalStateException("The message ends before " + count + " more bytes at offset " + position + ".");
    }
  }
}
