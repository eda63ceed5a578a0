package BelraNia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A TCP server: listens on the local port (and host, all interfaces when none is set), accepts
 * connections on a thread of its own and hands each socket to createConnection. The connections
 * report back through ServerContext; the subclass hears of them through the on... methods.
 */
abstract class TcpServerBase implements ServerContext, CorrelationProvider {
  private final Object sessionRegistryAccessor;
  private final Object lock;
  private final Hashtable<String, SocketConnection> connections = new Hashtable<String, SocketConnection>();
  private final CorrelationIds correlationIds = new CorrelationIds("");
  private ServerSocket listener;
  private Thread acceptThread;
  private int localPort = 3306;
  private String localHost;
  private int maxConnections;
  private boolean keepAlive;
  private int keepAliveTime;
  private int keepAliveInterval;
  private SslCertificate sslCertificate;
  private boolean authenticateClients;
  private int connectionCount;

  protected TcpServerBase(Object sessionRegistryAccessor, Object lock) {
    this.sessionRegistryAccessor = sessionRegistryAccessor;
    this.lock = lock;
  }

  protected abstract SocketConnection createConnection(Socket socket, String connId);

  protected abstract void onConnectionOpen(String user, int port, String ipAddress);

  protected abstract void onAuth(String user, int port, boolean[] allowed);

  protected abstract void onConnectionClosed(String user, int port, String ipAddress);

  protected abstract void onEvent(String user, int port, String message);

  public abstract void onError(String user, int port, String ipAddress, String message);

  public abstract void onMessage(Object obj, String message);

  public Hashtable<String, SocketConnection> getConnections() {
    return connections;
  }

  public CorrelationIds getCorrelationIds() {
    return correlationIds;
  }

  /** The port listened on; after binding to port 0 it is the port the system chose. */
  public int getLocalPort() {
    synchronized (lock) {
      return listener != null ? listener.getLocalPort() : localPort;
    }
  }

  public void setLocalPort(int port) {
    if (port < 0 || port > 65535) {
      throw new IllegalArgumentException(Messages.format("The port {0} is not valid.", port));
    }
    localPort = port;
  }

  public void setLocalHost(String host) {
    localHost = host == null || host.length() == 0 ? null : host;
  }

  public void setMaxConnections(int max) {
    maxConnections = max;
  }

  public void setKeepAlive(boolean enabled) throws JsonException {
    keepAlive = enabled;
  }

  public void setKeepAliveTime(int seconds) throws JsonException {
    if (seconds < 0) {
      throw new JsonException("setKeepAliveTime", Messages.format("The keep-alive time {0} is not valid.", seconds));
    }
    keepAliveTime = seconds;
  }

  public void setKeepAliveInterval(int seconds) throws JsonException {
    if (seconds < 0) {
      throw new JsonException("setKeepAliveInterval", Messages.format("The keep-alive interval {0} is not valid.", seconds));
    }
    keepAliveInterval = seconds;
  }

  public void setSslCertificate(SslCertificate certificate) {
    sslCertificate = certificate;
  }

  public SslCertificate getSslCertificate() {
    return sslCertificate;
  }

  public void setAuthenticateClients(boolean authenticateClients) {
    this.authenticateClients = authenticateClients;
  }

  public SslCertificate getSettings() {
    return sslCertificate;
  }

  /** Starts (true) or stops (false) listening. */
  public void setListening(boolean listen) throws IOException {
    synchronized (lock) {
      if (listen == (listener != null)) {
        return;
      }
      if (!listen) {
        shutdownListener();
        return;
      }
      ServerSocket socket = new ServerSocket();
      socket.setReuseAddress(true);
      InetSocketAddress address = localHost == null ? new InetSocketAddress(localPort)
          : new InetSocketAddress(InetAddress.getByName(localHost), localPort);
      try {
        socket.bind(address);
      } catch (IOException e) {
        socket.close();
        throw e;
      }
      listener = socket;
      acceptThread = new Thread(new Runnable() {
        public void run() {
          acceptLoop(socket);
        }
      }, "listener-" + socket.getLocalPort());
      acceptThread.start();
    }
  }

  /** Stops accepting; open connections stay. */
  public void shutdownListener() {
    synchronized (lock) {
      if (listener != null) {
        try {
          listener.close();
        } catch (IOException e) {
          // closed
        }
        listener = null;
      }
    }
  }

  /** Stops accepting and closes every connection. */
  public void stop() {
    shutdownListener();
    List<SocketConnection> open;
    synchronized (connections) {
      open = new ArrayList<SocketConnection>(connections.values());
      connections.clear();
    }
    for (SocketConnection connection : open) {
      connection.close();
    }
  }

  private void acceptLoop(ServerSocket socket) {
    while (true) {
      Socket client;
      try {
        client = socket.accept();
      } catch (SocketException e) {
        return; // the listener was closed
      } catch (IOException e) {
        onError("", socket.getLocalPort(), "", JsonUtil.getMessage(e));
        continue;
      }
      accept(client);
    }
  }

  private void accept(Socket client) {
    String ip = client.getInetAddress().getHostAddress();
    int port = client.getPort();
    String connId;
    synchronized (lock) {
      connId = String.valueOf(++connectionCount);
    }
    try {
      if (maxConnections > 0 && connections.size() >= maxConnections) {
        onEvent(connId, port, Messages.format("The connection from {0} was refused: the limit of {1} connections is reached.", ip, maxConnections));
        client.close();
        return;
      }
      boolean[] allowed = new boolean[] { true };
      onAuth(connId, port, allowed);
      if (!allowed[0]) {
        onEvent(connId, port, Messages.format("The connection from {0} was refused.", ip));
        client.close();
        return;
      }
      if (keepAlive) {
        client.setKeepAlive(true);
        if (keepAliveTime > 0 && client.supportedOptions().contains(jdk.net.ExtendedSocketOptions.TCP_KEEPIDLE)) {
          client.setOption(jdk.net.ExtendedSocketOptions.TCP_KEEPIDLE, keepAliveTime);
        }
        if (keepAliveInterval > 0 && client.supportedOptions().contains(jdk.net.ExtendedSocketOptions.TCP_KEEPINTERVAL)) {
          client.setOption(jdk.net.ExtendedSocketOptions.TCP_KEEPINTERVAL, keepAliveInterval);
        }
      }
      SocketConnection connection = createConnection(client, connId);
      connections.put(connId, connection);
      onConnectionOpen(connId, port, ip);
      connection.start();
    } catch (Exception e) {
      onError(connId, port, ip, JsonUtil.getMessage(e));
      try {
        client.close();
      } catch (IOException ignored) {
        // closed
      }
    }
  }

  /** Runs one configuration command, "Name=Value" or "Name"; returns the value asked for. */
  public String configureServer(String command) {
    return handleProperty(new PropertyCommand(command));
  }

  protected String handleProperty(PropertyCommand parms) {
    if (parms.is("LocalHost")) {
      if (parms.isQuery()) {
        return localHost == null ? "" : localHost;
      }
      setLocalHost(parms.getValue());
    } else if (parms.is("ListeningPort") || parms.is("LocalPort")) {
      if (parms.isQuery()) {
        return "" + getLocalPort();
      }
      setLocalPort(parms.getIntValue());
    } else if (parms.is("MaxConnections")) {
      if (parms.isQuery()) {
        return "" + maxConnections;
      }
      setMaxConnections(parms.getIntValue());
    } else if (parms.is("KeepAlive")) {
      if (parms.isQuery()) {
        return "" + keepAlive;
      }
      keepAlive = parms.getBooleanValue();
    } else if (parms.is("SSLAuthenticateClients")) {
      if (parms.isQuery()) {
        return "" + authenticateClients;
      }
      authenticateClients = parms.getBooleanValue();
    } else {
      throw new IllegalArgumentException(Messages.format("Unknown configuration setting: {0}.", parms.getName()));
    }
    return "";
  }

  public void reportError(Object connectionId, int severity, String error) {
    SocketConnection connection = connections.get(String.valueOf(connectionId));
    onError(String.valueOf(connectionId), connection == null ? 0 : connection.getRemotePort(),
        connection == null ? "" : connection.getRemoteAddress(), error);
  }

  /** The connection ended: a code other than 0 is an error. */
  public void reportFailure(Object connectionId, int code, String error) {
    String id = String.valueOf(connectionId);
    SocketConnection connection = connections.remove(id);
    int port = connection == null ? 0 : connection.getRemotePort();
    String ip = connection == null ? "" : connection.getRemoteAddress();
    if (code != 0) {
      onError(id, port, ip, error);
    }
    onConnectionClosed(id, port, ip);
  }

  public void reportMessage(String connectionId, String message) {
    onMessage(connectionId, message);
  }

  /** Data a transport received is handed to its connection. */
  public void reportData(String connectionId, byte[] data, String context, String type, String correlationId, boolean[] success) {
    SocketConnection connection = connections.get(connectionId);
    if (connection != null) {
      connection.processData(data, false);
    }
    success[0] = connection != null;
  }
}
