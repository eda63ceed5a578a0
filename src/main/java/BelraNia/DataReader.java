/*
 * Contract for reading typed values from a binary source: booleans, bytes, 16-, 32- and 64-bit
 * integers, floats and doubles, byte arrays, and strings decoded with a given charset. Multi-byte
 * numbers come in a plain and a BigEndian variant, and every method can throw IOException.
 */
package BelraNia;

import java.io.IOException;
import java.nio.charset.Charset;

public abstract interface DataReader
{
  public abstract boolean readBoolean()
    throws IOException;

  public abstract int readByte()
    throws IOException;

  public abstract int readInt16()
    throws IOException;

  /**
   * Declared as returning int, which holds every unsigned 16-bit value from 0 to 65535.
   */
  public abstract int readUInt16()
    throws IOException;

  public abstract int readInt32()
    throws IOException;

  public abstract long readInt64()
    throws IOException;

  public abstract float readFloat()
    throws IOException;

  public abstract double readDouble()
    throws IOException;

  public abstract int readInt16BigEndian()
    throws IOException;

  public abstract int readUInt16BigEndian()
    throws IOException;

  public abstract int readInt32BigEndian()
    throws IOException;

  public abstract long readInt64BigEndian()
    throws IOException;

  public abstract float readFloatBigEndian()
    throws IOException;

  public abstract double readDoubleBigEndian()
    throws IOException;

  public abstract byte[] readBytes(int length)
    throws IOException;

  public abstract String readString(int length, Charset charset)
    throws IOException;
}
