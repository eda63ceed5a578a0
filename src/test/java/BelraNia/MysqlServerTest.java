package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.jdbc.json.JSONDriverMain;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class MysqlServerTest {

  /** The default run refuses without a server licence: "Error: ...", a non-zero exit, nothing listens. */
  @Test
  void defaultRunRefusesWithoutAServerLicence() throws Exception {
    int port = freePort();
    Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
        System.getProperty("java.class.path"), JSONDriverMain.class.getName(), "-port", "" + port, "-host", "127.0.0.1",
        "-user", "bob", "-password", "secret", "URI=x.json").redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertTrue(p.exitValue() != 0);
    assertTrue(out.startsWith("Error: The MySQL Remoting feature is only available with a server license"), out);
    assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
  }

  /** Behind the licence check, the runner's server listens and greets with protocol 10. */
  @Test
  void startedServerSendsHandshake() throws Exception {
    int port = freePort();
    new JsonDriverRunner().start(new MySqlServer(null), CommandLine.parse(new String[] { "-port", "" + port, "-host",
        "127.0.0.1", "-user", "bob", "-password", "secret", "URI=x.json" }), "JSON");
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

  @Test
  void versionBuildAndNodeIdOptions() throws Exception {
    assertEquals("6886", runMain("-build").trim());
    assertTrue(runMain("--VERSION").contains("(Build: 18.0.6886.0)"));
    String node = runMain("-NodeId");
    assertTrue(node.matches("Hostname: .+\tNodeId: [0-9A-F]{4}(-[0-9A-F]{4}){3}\\s*"), node);
    assertEquals(node, runMain("-nodeid"), "the node id is stable");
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

  private static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
