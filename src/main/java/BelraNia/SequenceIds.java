package BelraNia;

import java.io.IOException;

/**
 * One packet of the MySQL protocol: its total length (the four header bytes included), its
 * sequence id and its bytes (header included). Also the sequence-id arithmetic: a reply carries
 * the id after the request's, wrapping at 255.
 */
class SequenceIds {
  public static final int HEADER_SIZE = 4;

  public final int length;
  public final byte sequenceId;
  public byte[] payload;

  SequenceIds(int length, byte sequenceId) {
    this.length = length;
    this.sequenceId = sequenceId;
  }

  /**
   * Reads the header at the start of data. A body longer than maxPacketSize (when above 0) is
   * refused.
   */
  public static SequenceIds readHeader(byte[] data, long maxPacketSize) throws IOException {
    return readHeader(data, 0, data.length, maxPacketSize);
  }

  static SequenceIds readHeader(byte[] data, int offset, int count, long maxPacketSize) throws IOException {
    if (count < HEADER_SIZE) {
      throw new IOException("The packet header is incomplete.");
    }
    int bodyLength = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16);
    if (maxPacketSize > 0 && bodyLength > maxPacketSize) {
      throw new IOException(Messages.format("The packet size {0} is larger than max_allowed_packet ({1}).", bodyLength, maxPacketSize));
    }
    return new SequenceIds(bodyLength + HEADER_SIZE, data[offset + 3]);
  }

  public static byte next(byte sequenceId) {
    return (byte) (sequenceId + 1);
  }

  public static byte nextOf(byte sequenceId) {
    return next(sequenceId);
  }
}
