package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replaces an HTTP tunnelling firewall (FirewallType=TUNNEL) on 127.0.0.1: it answers
 * "CONNECT host:port", refusing it with 407 unless the Proxy-Authorization header equals the one
 * required (when one is), then connects to host:port and relays the bytes both ways until either
 * side closes. Each granted CONNECT target is recorded in {@link #targets}.
 */
public class HttpJobTunnelFirewall implements AutoCloseable {

  public final List<String> targets = new CopyOnWriteArrayList<String>();
  private final ServerSocket server;
  private final String requiredAuth;

  /** requiredAuth: the Proxy-Authorization value a CONNECT must carry, null for none. */
  public HttpJobTunnelFirewall(String requiredAuth) throws IOException {
    this.requiredAuth = requiredAuth;
    this.server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(this::acceptLoop, "tunnel-firewall");
    t.setDaemon(true);
    t.start();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  private void acceptLoop() {
    while (!server.isClosed()) {
      try {
        Socket client = server.accept();
        Thread t = new Thread(() -> serve(client), "tunnel-client");
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        return;
      }
    }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) >= 0 && c != '\n') {
      if (c != '\r') {
        b.write(c);
      }
    }
    return b.toString("ISO-8859-1");
  }

  private void serve(Socket client) {
    try (Socket c = client) {
      InputStream in = c.getInputStream();
      OutputStream out = c.getOutputStream();
      String[] request = readLine(in).split(" ");
      String auth = null;
      for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
        int colon = h.indexOf(':');
        if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Proxy-Authorization")) {
          auth = h.substring(colon + 1).trim();
        }
      }
      if (request.length < 2 || !request[0].equals("CONNECT")) {
        out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        return;
      }
      if (requiredAuth != null && !requiredAuth.equals(auth)) {
        out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"fw\"\r\n"
            + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        return;
      }
      String target = request[1];
      int colon = target.lastIndexOf(':');
      try (Socket upstream = new Socket()) {
        upstream.connect(new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1))));
        targets.add(target);
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Thread back = new Thread(() -> relay(upstream, c), "tunnel-back");
        back.setDaemon(true);
        back.start();
        relay(c, upstream);
        back.join(5000);
      }
    } catch (Exception e) {
      // the client or the target went away: the tunnel ends
    }
  }

  private static void relay(Socket from, Socket to) {
    byte[] buf = new byte[8192];
    try {
      InputStream in = from.getInputStream();
      OutputStream out = to.getOutputStream();
      int n;
      while ((n = in.read(buf)) > 0) {
        out.write(buf, 0, n);
        out.flush();
      }
      to.shutdownOutput();
    } catch (IOException e) {
      // one side closed
    }
  }

  @Override
  public void close() throws IOException {
    server.close();
  }
}
