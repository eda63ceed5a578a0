package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J19: INFORMATION_SCHEMA takes the WHERE; the SELECT list and aggregates stay the engine's. */
class GapJobInformationSchemaTest {

  @Test
  void informationSchemaQueryIsProjected(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("people.json");
    Files.write(file, "{\"people\":[{\"name\":\"Ann\"}]}".getBytes("UTF-8"));
    MySqlServer server = new MySqlServer(null);
    server.setLogger(new ConsoleLog(new PrintStream(new ByteArrayOutputStream()), 0));
    server.configure("LocalHost=127.0.0.1");
    server.setListeningPort(0);
    server.createUser("bob", "secret");
    server.createDatabase("people", "bob", "URI=" + file);
    server.setAccess("people", "bob", -1);
    server.start();
    try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + server.getLocalPort() + "/people?sslMode=DISABLED", "bob", "secret");
        Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'people'");
      assertEquals(1, rs.getMetaData().getColumnCount());
      assertTrue(rs.next());
      assertEquals("people", rs.getString(1));
      rs = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'people'");
      assertTrue(rs.next());
      assertEquals(1, rs.getInt(1));
    } finally {
      server.stop();
    }
  }
}
