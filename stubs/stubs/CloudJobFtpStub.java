package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Replaces an FTP server (RFC 959, passive mode only) over the files under a root folder, for one
 * user and password: USER, PASS, TYPE, CWD, CDUP, PWD, PASV, EPSV, RETR, LIST (Unix "ls -l" lines),
 * NLST, SIZE, NOOP, QUIT; any other command answers 502, a missing file or folder 550, and every
 * command but USER and PASS before login 530. One session at a time, on 127.0.0.1 at a free port.
 * With TLS it is an FTPS server (explicit TLS, RFC 4217): AUTH TLS, PBSZ and PROT P, with a
 * self-signed certificate for 127.0.0.1 that keytool makes when the stub starts.
 */
public class CloudJobFtpStub implements AutoCloseable {
  private final ServerSocket control;
  private final Path root;
  private final String user;
  private final String password;
  private final Thread thread;
  private SSLContext tls = null;
  private byte[] certificate = null;

  public CloudJobFtpStub(Path root, String user, String password) throws Exception {
    this(root, user, password, false);
  }

  public CloudJobFtpStub(Path root, String user, String password, boolean secure) throws Exception {
    this.root = root.toAbsolutePath().normalize();
    this.user = user;
    this.password = password;
    if (secure) {
      Path ks = Files.createTempFile("ftps", ".p12");
      Files.delete(ks);
      Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s",
          "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
          "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "secret", "-keypass", "secret")
          .redirectErrorStream(true).start();
      p.getInputStream().readAllBytes();
      p.waitFor();
      KeyStore store = KeyStore.getInstance("PKCS12");
      try (InputStream in = Files.newInputStream(ks)) {
        store.load(in, "secret".toCharArray());
      }
      Files.delete(ks);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(store, "secret".toCharArray());
      tls = SSLContext.getInstance("TLS");
      tls.init(kmf.getKeyManagers(), null, null);
      certificate = store.getCertificate("s").getEncoded();
    }
    this.control = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    this.thread = new Thread(this::serve, "CloudJobFtpStub");
    this.thread.setDaemon(true);
    this.thread.start();
  }

  public int port() {
    return control.getLocalPort();
  }

  /** The DER bytes of the server certificate (TLS only). */
  public byte[] certificate() {
    return certificate;
  }

  @Override
  public void close() throws IOException {
    control.close();
  }

  private void serve() {
    while (!control.isClosed()) {
      try (Socket s = control.accept()) {
        session(s);
      } catch (IOException e) {
        // the session ended or the server was closed
      }
    }
  }

  private void session(Socket s) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
    OutputStream out = s.getOutputStream();
    reply(out, "220 CloudJob FTP ready");
    String given = null;
    boolean loggedIn = false;
    Path cwd = root;
    ServerSocket passive = null;
    boolean protect = false;
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      int sp = line.indexOf(' ');
      String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
      String arg = sp < 0 ? "" : line.substring(sp + 1);
      if (cmd.equals("AUTH") && tls != null) {
        reply(out, "234 AUTH TLS OK");
        s = server(s);
        in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        out = s.getOutputStream();
        continue;
      }
      if (cmd.equals("USER")) {
        given = arg;
        reply(out, "331 Password required");
        continue;
      }
      if (cmd.equals("PASS")) {
        loggedIn = user.equals(given) && password.equals(arg);
        reply(out, loggedIn ? "230 Logged in" : "530 Login incorrect");
        continue;
      }
      if (cmd.equals("QUIT")) {
        reply(out, "221 Bye");
        return;
      }
      if (!loggedIn) {
        reply(out, "530 Not logged in");
        continue;
      }
      Path target = arg.isEmpty() ? cwd : resolve(cwd, arg);
      switch (cmd) {
        case "PROT":
          protect = arg.equalsIgnoreCase("P");
          reply(out, "200 OK");
          break;
        case "PBSZ":
        case "TYPE":
        case "NOOP":
          reply(out, "200 OK");
          break;
        case "PWD":
          reply(out, "257 \"/" + root.relativize(cwd).toString().replace('\\', '/') + "\"");
          break;
        case "CWD":
        case "CDUP":
          Path next = cmd.equals("CDUP") ? resolve(cwd, "..") : target;
          if (next != null && Files.isDirectory(next)) {
            cwd = next;
            reply(out, "250 OK");
          } else {
            reply(out, "550 No such directory");
          }
          break;
        case "PASV":
        case "EPSV":
          if (passive != null) {
            passive.close();
          }
          passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
          int p = passive.getLocalPort();
          reply(out, cmd.equals("EPSV") ? "229 Entering Extended Passive Mode (|||" + p + "|)"
              : "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 0xff) + ")");
          break;
        case "SIZE":
          if (target != null && Files.isRegularFile(target)) {
            reply(out, "213 " + Files.size(target));
          } else {
            reply(out, "550 No such file");
          }
          break;
        case "RETR":
        case "LIST":
        case "NLST":
          boolean file = target != null && Files.isRegularFile(target);
          if (passive == null || target == null || (cmd.equals("RETR") ? !file : !Files.exists(target))) {
            reply(out, passive == null ? "425 Use PASV first" : "550 No such file or directory");
            break;
          }
          reply(out, "150 Opening data connection");
          try (Socket data = protect ? server(passive.accept()) : passive.accept(); OutputStream d = data.getOutputStream()) {
            d.write(cmd.equals("RETR") ? Files.readAllBytes(target) : listing(target, cmd.equals("LIST")));
          }
          passive.close();
          passive = null;
          reply(out, "226 Transfer complete");
          break;
        default:
          reply(out, "502 Command not implemented");
      }
    }
  }

  /** The socket as the server side of a TLS connection, its handshake done. */
  private Socket server(Socket plain) throws IOException {
    SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(plain, "127.0.0.1", plain.getPort(), true);
    s.setUseClientMode(false);
    s.startHandshake();
    return s;
  }

  private Path resolve(Path cwd, String arg) {
    Path p = (arg.startsWith("/") ? root : cwd);
    for (String part : arg.split("/")) {
      if (!part.isEmpty()) {
        p = p.resolve(part);
      }
    }
    p = p.normalize();
    return p.startsWith(root) ? p : null;
  }

  private static byte[] listing(Path target, boolean full) throws IOException {
    List<Path> entries;
    if (Files.isDirectory(target)) {
      try (Stream<Path> s = Files.list(target)) {
        entries = s.sorted().toList();
      }
    } else {
      entries = List.of(target);
    }
    StringBuilder sb = new StringBuilder();
    for (Path e : entries) {
      if (full) {
        boolean dir = Files.isDirectory(e);
        sb.append(dir ? "drwxr-xr-x" : "-rw-r--r--").append(" 1 owner group ")
            .append(dir ? 0 : Files.size(e)).append(" Jan 01 00:00 ");
      }
      sb.append(e.getFileName()).append("\r\n");
    }
    return sb.toString().getBytes(StandardCharsets.UTF_8);
  }

  private static void reply(OutputStream out, String line) throws IOException {
    out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
    out.flush();
  }
}
