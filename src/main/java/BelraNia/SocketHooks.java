package BelraNia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Hooks for socket, datagram and file access that a platform can replace; FileHelper is the plain
 * implementation.
 */
public interface SocketHooks {
  boolean allowReuse(DatagramSocket socket);

  void setSocketBuffer(Socket socket, int bufsize) throws SocketException;

  void setSocketTimeout(Socket socket, int timeout) throws SocketException;

  DatagramSocket openDatagramSocket(InetAddress host, int port, boolean allowReuse) throws IOException;

  void connectSocket(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException;

  void setDatagramTimeout(DatagramSocket socket, int timeout) throws SocketException;

  void setDatagramBuffer(DatagramSocket socket, int size) throws SocketException;

  /** Sets length bytes of buffer, from offset, as the packet's data. */
  void setPacketData(DatagramPacket packet, byte[] buffer, int offset, int length);

  /** A file name in the directory that no file holds yet. */
  File createTempFile(String directory) throws DecompressException;

  /** Opens the file for writing, keeping its first offset bytes, positioned at offset. */
  RandomAccessFile openAtOffset(String path, long offset) throws IOException;
}
