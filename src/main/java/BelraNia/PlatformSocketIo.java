/*
 * Declares the platform-specific operations needed for TCP and UDP sockets and for file access:
 * timeouts, buffer sizes, datagram binding and connecting, packet data, and resolving roots, files
 * and random-access files.
 */
package BelraNia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

// Platform abstraction for socket and file access.
interface PlatformSocketIo
{
    public void setSocketTimeout(Socket socket, int timeout) throws SocketException;

    public void setSocketBufferSize(Socket socket, int size) throws SocketException;

    public DatagramSocket createDatagramSocket(InetAddress bindAddress, int port, boolean broadcast) throws IOException;

    public void connectDatagramSocket(DatagramSocket socket, InetAddress address, int port) throws java.lang.IllegalArgumentException, java.lang.SecurityException;

    public void setDatagramTimeout(DatagramSocket socket, int timeout) throws SocketException;

    public void setDatagramBufferSize(DatagramSocket socket, int size) throws SocketException;

    public void setPacketData(DatagramPacket packet, byte[] data, int length, int initialLength);

    public boolean isSocketBound(DatagramSocket socket);

    /**
     * Implementations may throw DecompressException when the path cannot be determined.
     */
    public File getRootDirectory() throws DecompressException;
    /**
     * Like getRootDirectory, resolving a path may throw DecompressException, while listRoots
     * declares no checked exception.
     */
    public File   resolveFile(String pathname) throws DecompressException;
    public File[] listRoots();

    /**
     * Unlike the file lookups above, this declares IOException rather than DecompressException.
     */
    public RandomAccessFile openRandomAccess(String filename, long headerSize) throws IOException;
}
