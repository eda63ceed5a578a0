package BelraNia;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * A UDP endpoint that sends datagrams to a remote host and port and hands every datagram it
 * receives to parseResponse on a background thread. The remote host has no default: it is a
 * setting the user gives.
 */
abstract class UdpPort {
    protected final Object owner;
    protected final Object lock;
    /** Seconds to wait for a reply; 0 means do not wait. */
    protected int timeout = 60;
    /** Milliseconds per timeout unit. */
    protected int timeoutFactor = 1000;

    private String remoteHost = "";
    private int remotePort = 0;
    private DatagramSocket socket;

    UdpPort(Object owner, Object syncLock) {
        this.owner = owner;
        this.lock = syncLock != null ? syncLock : new Object();
    }

    public abstract void onReset();

    public abstract void parseResponse(byte[] data, String remoteHost, int remotePort);

    public abstract void onError(int statusCode, String statusDesc);

    abstract void abort();

    /** Local port to bind to when activated; 0 lets the system choose. */
    public int getDefaultLocalPort() {
        return 0;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String host) throws DecompressException {
        remoteHost = host == null ? "" : host.trim();
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int port) throws DecompressException {
        if (port < 0 || port > 65535) {
            throw new DecompressException(111, "Invalid port number: " + port);
        }
        remotePort = port;
    }

    public boolean isActive() {
        synchronized (lock) {
            return socket != null;
        }
    }

    /**
     * Activating binds the local socket and starts the receiving thread; deactivating closes it.
     */
    public void setActive(boolean active) throws DecompressException {
        synchronized (lock) {
            if (active == (socket != null)) {
                return;
            }
            if (!active) {
                socket.close();
                socket = null;
                lock.notifyAll();
                return;
            }
            try {
                socket = new DatagramSocket(getDefaultLocalPort());
            } catch (SocketException e) {
                throw new DecompressException(112, "Cannot open UDP port: " + DecompressException.describe(e), e);
            }
            final DatagramSocket s = socket;
            Thread receiver = new Thread(() -> receive(s), "UdpPort receiver");
            receiver.setDaemon(true);
            receiver.start();
        }
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[65536];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                if (!s.isClosed()) {
                    onError(113, DecompressException.describe(e));
                }
                return;
            }
            byte[] data = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
            parseResponse(data, packet.getAddress().getHostAddress(), packet.getPort());
        }
    }

    /**
     * Sends one datagram to the remote host and port.
     */
    protected void send(byte[] data) throws DecompressException {
        DatagramSocket s;
        synchronized (lock) {
            s = socket;
        }
        if (s == null) {
            throw new DecompressException(114, "The port is not active.");
        }
        if (remoteHost.length() == 0) {
            throw new DecompressException(115, "No remote host given.");
        }
        try {
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(remoteHost), remotePort));
        } catch (IOException e) {
            throw new DecompressException(116, DecompressException.describe(e), e);
        }
    }

    /**
     * Waits on the lock, which the caller holds, for at most the given milliseconds.
     */
    protected void waitMillis(int millis) {
        try {
            lock.wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DecompressException(117, "Interrupted.");
        }
    }
}
