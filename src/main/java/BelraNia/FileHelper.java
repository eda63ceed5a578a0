/*
 * Implements SocketHooks with socket tuning hooks that do nothing, plus helpers for temporary file
 * names and for reopening a file cut to a given length. openDatagramSocket binds a plain
 * DatagramSocket, and setPacketData gives a packet its own copy of the bytes. createTempFile uses
 * normalizeDirectory to choose the folder, then probes numbered names until one does not exist.
 * openAtOffset returns a RandomAccessFile positioned at the requested offset, with only the bytes
 * before that offset kept.
 */
package BelraNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class FileHelper
  implements SocketHooks
{

  /**
   * Shared by every instance: openAtOffset appends its current value to the path to name the
   * temporary copy, and raises it by one each time.
   */
  static int renameCounter = 0;

  /**
   * Reuse is never allowed; the hook returns false for any socket.
   */
  public boolean allowReuse(DatagramSocket socket)
  {

    return false;

  }

  public void setSocketBuffer(Socket socket, int bufsize) throws SocketException
  {

  }

  public void setSocketTimeout(Socket socket, int timeout) throws SocketException
  {

  }

  /**
   * Binds to the given port on the given host; the allowReuse argument is not read.
   */
  public DatagramSocket openDatagramSocket(InetAddress host, int port, boolean allowReuse) throws IOException
  {

    DatagramSocket socket = new DatagramSocket(port, host);

    return socket;

  }

  public void connectSocket(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException
  {

  }

  public void setDatagramTimeout(DatagramSocket socket, int timeout) throws SocketException
  {

  }

  public void setDatagramBuffer(DatagramSocket socket, int size) throws SocketException
  {

  }

  /**
   * Copies the slice into a new array, so the packet does not hold the caller's buffer. For
   * example, offset 2 and length 3 on a 10-byte buffer give the packet a 3-byte array holding
   * bytes 2 to 4. The slice must lie inside buffer, or arraycopy throws.
   */
  public void setPacketData(final DatagramPacket packet, byte[] buffer, int offset, int length)
  {

    final byte[] data = new byte[length];
    System.arraycopy(buffer, offset, data, 0, length);
    packet.setData(data);
    packet.setLength(length);

  }

  /**
   * Only chooses a path and does not create the file. Names are "ipw" + this thread's hash code +
   * an index + ".tmp". Indexes 0 to 9999 are tried in turn, and code 285 is thrown once all of
   * them exist.
   */
  public File createTempFile(String plugInDirectory) throws DecompressException
  {

    int hashCode = Thread.currentThread().hashCode();

    plugInDirectory = normalizeDirectory(plugInDirectory);

    File outFile = new File(plugInDirectory + "ipw" + hashCode + "0.tmp");
    int index = 1;

    while(outFile.exists())
    {
      if(index == 10000)
      {
        throw new DecompressException(285, "Could not create temporary file.");
      }

      outFile = new File(plugInDirectory + "ipw" + hashCode + "" + index + ".tmp");
      index++;
    }

    return outFile;
  }

  /**
   * Returns the directory with a trailing slash only if it is non-empty and exists. Otherwise it
   * returns "", so the temporary name resolves against the working directory.
   */
  private String normalizeDirectory(String plugInDirectory) throws DecompressException
  {

    if((plugInDirectory != null) && (plugInDirectory.length() > 0))
    {

      if(!plugInDirectory.endsWith("/"))
      {
        plugInDirectory = plugInDirectory + "/";
      }

      File dir = new File(plugInDirectory);

      if(dir.exists())
      {
        return plugInDirectory;
      }
    }

    return "";
  }

  /**
   * With offset 0, any existing file is deleted and an empty one is opened. With a larger offset,
   * an existing file is cut to its first anOffset bytes before the pointer is moved to anOffset.
   */
  public RandomAccessFile openAtOffset(String path, long anOffset) throws IOException
  {

    RandomAccessFile outFile = null;
    java.io.File f = new java.io.File(path);

    if(anOffset == 0)
    {

      if(f.exists())
      {
        f.delete();
      }

      return new RandomAccessFile(path, "rw");
    }
    else if(f.exists())
    {
      // keep only the first anOffset bytes of the existing file
      File temp = new File(path + renameCounter++);
      // The original is moved aside, so that the copy loop can rewrite the path from scratch.
      f.renameTo(temp);
      FileInputStream fin = new FileInputStream(temp);
      FileOutputStream fout = new FileOutputStream(path);
      byte[] buff = new byte[4096];
      long cnt = 0;
      int read;

      // Example with anOffset 5000 and 4096-byte reads: the first chunk is written whole and cnt
      // becomes 4096. The second chunk reaches 5000, so only 5000 - 4096 = 904 bytes are written
      // before the loop stops.
      while((read = fin.read(buff)) != -1)
      {
        boolean x = (cnt + read) >= anOffset;
        fout.write(buff, 0, (int)(x ? (anOffset - cnt) : read));

        if(x)
        {
          break;
        }

        cnt += read;
      }

      fout.close();
      fin.close();
      temp.delete();
    }

    // When no file existed and the offset is above 0, the new file is empty and the pointer sits
    // past its end; a write there extends the file.
    outFile = new RandomAccessFile(path, "rw");
    outFile.seek(anOffset);

    return outFile;
  }

}
