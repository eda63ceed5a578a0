package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.apache.kerby.kerberos.kerb.crypto.util.Md4;

/**
 * Replaces a web server with Windows integrated (NTLM) authentication on 127.0.0.1. A request
 * without an NTLM message gets 401 with "WWW-Authenticate: Negotiate" and "NTLM"; a type 1 message
 * gets a type 2 challenge (a random server challenge, target name and target info) on that
 * connection; the type 3 message that follows on the same connection must name the user given and
 * carry the NTLMv2 response of the password given (MS-NLMP 3.3.2: the first 16 bytes of the NT
 * response are HMAC_MD5(NTOWFv2, server challenge + the rest of it), NTOWFv2 =
 * HMAC_MD5(MD4(UNICODE(password)), UNICODE(Uppercase(user) + domain))). Then the JSON body is sent
 * with 200, else 401 again.
 */
public class HttpJobNtlmServer implements AutoCloseable {

  private final ServerSocket server;
  private final String user;
  private final String password;
  private final byte[] body;
  private final SecureRandom random = new SecureRandom();

  public HttpJobNtlmServer(String user, String password, String json) throws IOException {
    this.user = user;
    this.password = password;
    this.body = json.getBytes(StandardCharsets.UTF_8);
    this.server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(this::acceptLoop, "ntlm-server");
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
        Thread t = new Thread(() -> serve(client), "ntlm-client");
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
      byte[] challenge = null;
      for (String request = readLine(in); request.length() > 0; request = readLine(in)) {
        String auth = "";
        for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
          if (h.regionMatches(true, 0, "Authorization:", 0, 14)) {
            auth = h.substring(14).trim();
          }
        }
        byte[] msg = auth.regionMatches(true, 0, "NTLM ", 0, 5) ? Base64.getDecoder().decode(auth.substring(5).trim()) : new byte[12];
        if (msg[8] == 1) {
          challenge = new byte[8];
          random.nextBytes(challenge);
          send(out, "401 Unauthorized", "WWW-Authenticate: NTLM " + Base64.getEncoder().encodeToString(type2(challenge)) + "\r\n", new byte[0]);
        } else if (msg[8] == 3 && challenge != null && verify(msg, challenge)) {
          send(out, "200 OK", "Content-Type: application/json\r\n", body);
        } else {
          challenge = null;
          send(out, "401 Unauthorized", "WWW-Authenticate: Negotiate\r\nWWW-Authenticate: NTLM\r\n", new byte[0]);
        }
      }
    } catch (Exception e) {
      // the client went away
    }
  }

  private static void send(OutputStream out, String status, String headers, byte[] content) throws IOException {
    out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + content.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    out.write(content);
    out.flush();
  }

  /** Type 2: flags UNICODE | REQUEST_TARGET | NTLM | TARGET_TYPE_DOMAIN | EXTENDED_SESSIONSECURITY | TARGET_INFO. */
  private static byte[] type2(byte[] challenge) {
    byte[] name = "STUB".getBytes(StandardCharsets.UTF_16LE);
    ByteBuffer b = ByteBuffer.allocate(56 + 2 * name.length).order(ByteOrder.LITTLE_ENDIAN);
    b.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2);
    b.putShort((short) name.length).putShort((short) name.length).putInt(48);
    b.putInt(0x00890205).put(challenge).putLong(0);
    b.putShort((short) (name.length + 8)).putShort((short) (name.length + 8)).putInt(48 + name.length);
    b.put(name);
    b.putShort((short) 2).putShort((short) name.length).put(name).putInt(0); // MsvAvNbDomainName, MsvAvEOL
    return b.array();
  }

  private boolean verify(byte[] msg, byte[] challenge) throws Exception {
    byte[] nt = field(msg, 20);
    byte[] domain = field(msg, 28);
    String name = new String(field(msg, 36), StandardCharsets.UTF_16LE);
    if (!name.equalsIgnoreCase(user) || nt.length <= 16) {
      return false;
    }
    Mac mac = Mac.getInstance("HmacMD5");
    mac.init(new SecretKeySpec(new Md4().digest(password.getBytes(StandardCharsets.UTF_16LE)), "HmacMD5"));
    mac.update(name.toUpperCase().getBytes(StandardCharsets.UTF_16LE));
    mac.init(new SecretKeySpec(mac.doFinal(domain), "HmacMD5"));
    mac.update(challenge);
    mac.update(nt, 16, nt.length - 16);
    return MessageDigest.isEqual(mac.doFinal(), Arrays.copyOf(nt, 16));
  }

  /** The bytes of the security buffer (length, allocated length, offset) at off. */
  private static byte[] field(byte[] msg, int off) {
    ByteBuffer b = ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN);
    return Arrays.copyOfRange(msg, b.getInt(off + 4), b.getInt(off + 4) + (b.getShort(off) & 0xffff));
  }

  @Override
  public void close() throws IOException {
    server.close();
  }
}
