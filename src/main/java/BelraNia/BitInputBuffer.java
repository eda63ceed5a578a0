package BelraNia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Buffers bytes read from a stream and hands them out bit by bit.
 */
class BitInputBuffer {

  public BitInputBuffer() {
    buffer = new byte[65536];
    bitPos = 0;
    byteCount = 0;
  }

  /**
   * compact() means discard the bytes that had already been handled.
   */
  public void compact() {
    // Consumed whole bytes are moved to the front and only the sub-byte offset is kept.
    int bytePos = bitPos / 8;
    byteCount = byteCount - bytePos;
    System.arraycopy(buffer, bytePos, buffer, 0, byteCount);
    bitPos = bitPos % 8;
  }

  public boolean hasBits(int length) {
    int countValidBits = (this.byteCount - this.byteCount % length) << 3;
    return bitPos < countValidBits;
  }

  /**
   * fill() means fill bytes from InputStream.
   * 
   * @param input
   * @return the bytes number that had been filled.
   * @throws IOException
   */
  public int fill(InputStream input) throws IOException {
    compact();
    // Two bytes are left free so that readBits can read up to three bytes ahead.
    int count = input.read(buffer, byteCount, buffer.length - byteCount - 2);
    if (count <= 0) {
      return count;
    }
    byteCount += count;
    return count;
  }

  public int availableBits() {
    return (byteCount - bitPos / 8) * 8 - bitPos % 8;
  }

  public int readBits(int count) {
    int result;
    int bytePos = bitPos / 8;
    // Reads 24 bits little-endian, shifts out the bit offset, and masks to count bits; count must
    // be at most 17 so that all bits fit.
    result = (buffer[bytePos] & 0xFF | ('\u00FF' & buffer[bytePos + 1]) << 8
        | ('\u00FF' & buffer[bytePos + 2]) << 16)
        >> bitPos % 8
        & ~(0xFFFFFFFF << count);
    bitPos += count;
    return result;
  }

  public void alignTo(int length) {
    // Rounds bitPos up to a multiple of length bytes; for example bitPos 9 with length 1 gives 16.
    int v = bitPos - 1 + length * 8;
    bitPos = v - v % (length * 8);
  }
  
  // data
  byte[] buffer;
  int bitPos;
  int byteCount;
}
