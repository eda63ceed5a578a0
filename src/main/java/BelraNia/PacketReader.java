package BelraNia;

import java.io.IOException;

/**
 * Reads MySQL packets. Built over a session transport it collects the bytes received and hands
 * out each complete packet (next); built over the bytes of one packet it reads its fields in
 * order, integers little-endian.
 */
class PacketReader {
  private final SessionTransport transport;
  private byte[] buffer;
  private int position;
  private int limit;
  private long maxPacketSize;

  public PacketReader(SessionTransport transport) {
    this.transport = transport;
    this.buffer = new byte[256];
  }

  public PacketReader(byte[] packet) {
    this.transport = null;
    this.buffer = packet == null ? new byte[0] : packet;
    this.limit = this.buffer.length;
  }

  public void setMaxPacketSize(long maxPacketSize) {
    this.maxPacketSize = maxPacketSize;
  }

  /** Adds received bytes behind those not yet handed out. */
  public void append(byte[] data, int offset, int count) {
    if (position > 0) {
      System.arraycopy(buffer, position, buffer, 0, limit - position);
      limit -= position;
      position = 0;
    }
    if (limit + count > buffer.length) {
      byte[] larger = new byte[Math.max(buffer.length * 2, limit + count)];
      System.arraycopy(buffer, 0, larger, 0, limit);
      buffer = larger;
    }
    System.arraycopy(data, offset, buffer, limit, count);
    limit += count;
  }

  /** The next complete packet, or null while its bytes have not all arrived. */
  public SequenceIds next() throws IOException {
    if (limit - position < SequenceIds.HEADER_SIZE) {
      return null;
    }
    SequenceIds packet = SequenceIds.readHeader(buffer, position, limit - position, maxPacketSize);
    if (limit - position < packet.length) {
      return null;
    }
    packet.payload = new byte[packet.length];
    System.arraycopy(buffer, position, packet.payload, 0, packet.length);
    position += packet.length;
    return packet;
  }

  public boolean hasMore() {
    return position < limit;
  }

  public int readByte() throws IOException {
    need(1);
    return buffer[position++] & 0xFF;
  }

  public int readInt16() throws IOException {
    return readByte() | (readByte() << 8);
  }

  public int readInt24() throws IOException {
    return readInt16() | (readByte() << 16);
  }

  public int readInt32() throws IOException {
    return readInt16() | (readInt16() << 16);
  }

  public long readInt64() throws IOException {
    return (readInt32() & 0xFFFFFFFFL) | ((long) readInt32() << 32);
  }

  public byte[] readBytes(int count) throws IOException {
    need(count);
    byte[] result = new byte[count];
    System.arraycopy(buffer, position, result, 0, count);
    position += count;
    return result;
  }

  private void need(int count) throws IOException {
    if (count < 0 || limit - position < count) {
      throw new IOException(Messages.format("The packet ends before {0} more bytes at offset {1}.", count, position));
    }
  }
}
