/*
 * Holds packet header fields; hasPayload requires flag bit 0x8 and a size above 16.
 */
package BelraNia;

public class PacketHeader {
  public byte kind;
  public byte flags;
  public int length;
  public long size;
  public long timestamp;
  public long sequence;
  public byte[] payload;
  public byte[] extra;

  public boolean hasPayload() {
    if ((this.flags & 0x8) > 0) {
      return this.size - 16 > 0;
    }

    return false;
  }
}
