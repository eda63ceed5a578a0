/*
 * Input stream wrapper that passes bulk reads and skips through to a source stream. When checking
 * is on, it feeds every byte read into a Crc32 and compares the total with an expected value when
 * the stream is closed. Only read(byte[], int, int) is supported for reading.
 */
package BelraNia;

import java.io.IOException;
import java.io.InputStream;

class CrcCheckingInputStream extends InputStream
{
  InputStream source;

  Crc32 checksum = null;

  int expectedCrc = 0;

  public CrcCheckingInputStream(InputStream source, int crc, boolean CheckForConflict)
  {
    this.source = source;

    // With checking off, checksum stays null and close only closes the source.
    if (CheckForConflict) {
      checksum = new Crc32();
      expectedCrc = crc;
    }
  }

  @Override
  public int available()
    throws IOException
  {
    throw new IOException("Method not supported");
  }

  @Override
  public int read()
    throws IOException
  {
    throw new IOException("Method not supported");
  }

  @Override
  public long skip(long numBytes)
    throws IOException
  {
    // Skipped bytes go straight to the source and never reach the checksum.
    return source.skip(numBytes);
  }

  @Override
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    int bytes = source.read(b, off, len);

    // end of stream (-1) adds nothing to the checksum
    if (checksum != null && bytes > 0) {
      checksum.update(b, off, bytes);
    }

    return bytes;
  }

  @Override
  public void close()
    throws IOException
  {
    // The source is closed before the comparison, so it is closed even when the mismatch exception
    // is thrown.
    source.close();

    if ((checksum != null) && (expectedCrc != checksum.getValue()))
      throw new DecompressException(127, "The CRC checksum is incorrect.");
  }
}
