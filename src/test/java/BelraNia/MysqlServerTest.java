package BelraNia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.jdbc.json.JSONDriverMain;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class MysqlServerTest {

  /** The default run (through JSONDriverMain and CommandLine.run) listens and greets with protocol 10. */
  @Test
  void defaultRunSendsHandshake() throws Exception {
    int port = freePort();
    JSONDriverMain.main(new String[] { "-port", "" + port, "-host", "127.0.0.1", "-user", "bob", "-password", "secret", "URI=x.json" });
    try (Socket socket = new Socket("127.0.0.1", port)) {
      byte[] greeting = readPacket(new DataInputStream(socket.getInputStream()));
      assertEquals(0, greeting[3]);
      assertEquals(10, greeting[4]);
      int end = indexOfZero(greeting, 5);
      assertEquals(SystemVariables.serverVersion, new String(greeting, 5, end - 5, StandardCharsets.US_ASCII));
      byte[] salt = salt(greeting, end);
      assertEquals(20, salt.length);
      for (byte b : salt) {
        assertTrue(b != 0);
      }
      String plugin = new String(greeting, end + 45, greeting.length - end - 46, StandardCharsets.US_ASCII);
      assertEquals("mysql_native_password", plugin);
    }
  }

  /** Wrong password is refused (1045); the right one logs in; USE checks the name; queries get an error packet. */
  @Test
  void loginUseAndUnsupportedQuery() throws Exception {
    MySqlServer server = new MySqlServer(null);
    server.setLogger(new ConsoleLog(new PrintStream(new ByteArrayOutputStream()), 3));
    server.configure("LocalHost=127.0.0.1");
    server.setListeningPort(0);
    server.createUser("bob", "secret");
    server.createDatabase("JSON", "bob", "URI=x.json");
    server.start();
    try {
      byte[] denied = login(server.getLocalPort(), "wrong");
      assertEquals(0xFF, denied[4] & 0xFF);
      assertEquals(1045, (denied[5] & 0xFF) | (denied[6] & 0xFF) << 8);

      try (Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
        byte[] ok = login(socket, "secret");
        assertEquals(0x00, ok[4]);
        assertEquals(2, ok[3]);
        byte[] unknown = command(socket, 2, "nosuch");
        assertEquals(1049, (unknown[5] & 0xFF) | (unknown[6] & 0xFF) << 8);
        assertEquals("#42000", new String(unknown, 7, 6, StandardCharsets.US_ASCII));
        assertEquals(0x00, command(socket, 2, "json")[4]);
        byte[] query = command(socket, 3, "select 1");
        assertEquals(0xFF, query[4] & 0xFF);
        assertEquals(1, query[3]);
      }
    } finally {
      server.stop();
    }
  }

  @Test
  void versionAndBuildOptions() throws Exception {
    assertEquals("6886", runMain("-build").trim());
    assertTrue(runMain("--VERSION").contains("(Build: 18.0.6886.0)"));
  }

  private static String runMain(String... args) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true, "UTF-8"));
    try {
      JSONDriverMain.main(args);
    } finally {
      System.setOut(old);
    }
    return out.toString("UTF-8");
  }

  private static byte[] login(int port, String password) throws Exception {
    try (Socket socket = new Socket("127.0.0.1", port)) {
      return login(socket, password);
    }
  }

  /** Reads the greeting and answers it with a mysql_native_password token for bob. */
  private static byte[] login(Socket socket, String password) throws Exception {
    DataInputStream in = new DataInputStream(socket.getInputStream());
    byte[] greeting = readPacket(in);
    byte[] salt = salt(greeting, indexOfZero(greeting, 5));
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    byte[] h1 = sha1.digest(password.getBytes(StandardCharsets.UTF_8));
    sha1.update(salt);
    sha1.update(MessageDigest.getInstance("SHA-1").digest(h1));
    byte[] mask = sha1.digest();
    for (int i = 0; i < h1.length; i++) {
      h1[i] ^= mask[i];
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.write(new byte[] { 0x00, (byte) 0x82, 0x08, 0x00, 0, 0, 0, 1, 33 }); // PROTOCOL_41|SECURE|PLUGIN_AUTH, max packet, utf8
    body.write(new byte[23]);
    body.write("bob\0".getBytes(StandardCharsets.US_ASCII));
    body.write(h1.length);
    body.write(h1);
    body.write("mysql_native_password\0".getBytes(StandardCharsets.US_ASCII));
    writePacket(socket.getOutputStream(), 1, body.toByteArray());
    return readPacket(in);
  }

  private static byte[] command(Socket socket, int code, String argument) throws Exception {
    byte[] text = argument.getBytes(StandardCharsets.UTF_8);
    byte[] body = new byte[text.length + 1];
    body[0] = (byte) code;
    System.arraycopy(text, 0, body, 1, text.length);
    writePacket(socket.getOutputStream(), 0, body);
    return readPacket(new DataInputStream(socket.getInputStream()));
  }

  private static byte[] salt(byte[] greeting, int versionEnd) {
    byte[] head = Arrays.copyOfRange(greeting, versionEnd + 5, versionEnd + 13);
    byte[] tail = Arrays.copyOfRange(greeting, versionEnd + 32, versionEnd + 44);
    byte[] salt = Arrays.copyOf(head, 20);
    System.arraycopy(tail, 0, salt, 8, 12);
    return salt;
  }

  private static int indexOfZero(byte[] data, int from) {
    int i = from;
    while (data[i] != 0) {
      i++;
    }
    return i;
  }

  /** The whole packet, header included. */
  private static byte[] readPacket(DataInputStream in) throws Exception {
    byte[] header = new byte[4];
    in.readFully(header);
    int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16;
    byte[] packet = Arrays.copyOf(header, 4 + length);
    in.readFully(packet, 4, length);
    return packet;
  }

  private static void writePacket(OutputStream out, int seq, byte[] body) throws Exception {
    out.write(new byte[] { (byte) body.length, (byte) (body.length >> 8), (byte) (body.length >> 16), (byte) seq });
    out.write(body);
    out.flush();
  }

  private static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
