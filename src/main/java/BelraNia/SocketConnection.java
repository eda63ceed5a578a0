package BelraNia;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * One accepted TCP connection of a server. start sends the greeting (sendAuthRequest) and reads
 * on a thread of its own, handing each chunk received to processData. When reading ends, for
 * whatever reason, handleFailure is called once.
 */
abstract class SocketConnection implements ManagedConnection {
  private final ServerContext owner;
  private final String id;
  protected final String connectionKey;
  private Socket socket;
  private InputStream in;
  private OutputStream out;
  private volatile boolean closed;

  protected SocketConnection(ServerContext owner, Socket socket, String id, String connectionKey) {
    this.owner = owner;
    this.socket = socket;
    this.id = id;
    this.connectionKey = connectionKey;
    try {
      this.in = socket.getInputStream();
      this.out = new BufferedOutputStream(socket.getOutputStream());
    } catch (IOException e) {
      this.closed = true;
    }
  }

  public String getId() {
    return id;
  }

  public String getRemoteAddress() {
    return socket.getInetAddress() == null ? "" : socket.getInetAddress().getHostAddress();
  }

  public int getRemotePort() {
    return socket.getPort();
  }

  public boolean isEnabled() {
    return !closed;
  }

  /** Greets the client and starts reading. */
  public void start() {
    sendAuthRequest();
    Thread reader = new Thread(new Runnable() {
      public void run() {
        readLoop();
      }
    }, "connection-" + id);
    reader.setDaemon(true);
    reader.start();
  }

  private void readLoop() {
    int code = 0;
    String reason = Messages.get("The connection was closed.");
    try {
      byte[] buffer = new byte[8192];
      boolean first = true;
      while (!closed) {
        int count = in.read(buffer);
        if (count < 0) {
          reason = Messages.get("The client closed the connection.");
          break;
        }
        processData(Arrays.copyOf(buffer, count), first);
        first = false;
      }
    } catch (Exception e) {
      if (!closed) {
        code = 1;
        reason = JsonUtil.getMessage(e);
      }
    }
    handleFailure(code, reason);
  }

  /** Sends data; flag 1 flushes it out at once. A failed write is reported with onError. */
  protected void send(byte[] data, int flags) {
    synchronized (this) {
      try {
        out.write(data);
        if ((flags & 1) != 0) {
          out.flush();
        }
      } catch (IOException e) {
        if (!closed) {
          onError(1, JsonUtil.getMessage(e));
        }
      }
    }
  }

  protected void flushPending() {
    synchronized (this) {
      if (!closed) {
        try {
          out.flush();
        } catch (IOException e) {
          onError(1, JsonUtil.getMessage(e));
        }
      }
    }
  }

  /** Switches the connection to TLS as the server side; runs on the reading thread. */
  void startTls(SSLContext context) throws IOException {
    synchronized (this) {
      out.flush();
      SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(socket, getRemoteAddress(), getRemotePort(), true);
      secure.setUseClientMode(false);
      secure.startHandshake();
      socket = secure;
      in = secure.getInputStream();
      out = new BufferedOutputStream(secure.getOutputStream());
    }
  }

  protected void closeConnection() {
    closed = true;
    try {
      socket.close();
    } catch (IOException e) {
      // already closed
    }
  }

  public void close() {
    shutdown();
  }

  public abstract void shutdown();

  public abstract void onError(int severity, String error);

  public abstract void handleFailure(int code, String error);

  public abstract void sendAuthRequest();

  public abstract void processData(byte[] data, boolean firstPacket);
}
