package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A MySQL client (mysql-connector-j) logs in to MySqlServer and queries the JSON provider. */
class RemoteMySqlServerTest {

  @Test
  void mysqlClientRunsSelectShowUseAndInformationSchema(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("people.json");
    Files.write(file, "{\"people\":[{\"name\":\"Ann\",\"age\":31,\"city\":\"Oslo\"},{\"name\":\"Bob\",\"age\":25,\"city\":\"Rome\"},{\"name\":\"Cy\",\"age\":40,\"city\":\"Oslo\"}]}".getBytes("UTF-8"));
    // started as the default run starts it after validateLicense
    MySqlServer server = new MySqlServer(null);
    new JsonDriverRunner().start(server, CommandLine.parse(new String[] { "-host", "127.0.0.1", "-port", "0",
        "-user", "bob", "-password", "secret", "-database", "people", "URI=" + file }), "JSON");
    server.createUser("eve", "secret");
    String url = "jdbc:mysql://127.0.0.1:" + server.getLocalPort() + "/?sslMode=DISABLED&useServerPrepStmts=true";
    try {
      assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "bob", "wrong"));
      try (Connection c = DriverManager.getConnection(url, "bob", "secret"); Statement s = c.createStatement()) {
        assertEquals(1049, assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM people")).getErrorCode());
        assertEquals(1049, assertThrows(SQLException.class, () -> s.execute("USE nosuch")).getErrorCode());
        s.execute("USE people");
        assertEquals("[Ann, Cy]", column(s.executeQuery("SELECT name FROM people WHERE city = 'Oslo' ORDER BY name"), "name"));
        assertEquals("[people]", column(s.executeQuery("SHOW TABLES"), "Tables_in_people"));
        assertEquals("[age, city, name]", column(s.executeQuery("SHOW COLUMNS FROM people"), "Field"));
        assertEquals("[age, city, name]", column(c.getMetaData().getColumns("people", null, "people", "%"), "COLUMN_NAME"));
        ResultSet info = s.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'people'");
        assertEquals(1, info.getMetaData().getColumnCount(), "INFORMATION_SCHEMA takes the WHERE, the engine the SELECT list");
        assertEquals("[people]", column(info, "TABLE_NAME"));
        info = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'people'");
        assertTrue(info.next());
        assertEquals(1, info.getInt(1));
        PreparedStatement ps = c.prepareStatement("SELECT name FROM people WHERE age > ? ORDER BY name");
        ps.setInt(1, 30);
        assertEquals("[Ann, Cy]", column(ps.executeQuery(), "name"));
        ps = c.prepareStatement("SELECT ? AS dir FROM people WHERE name = 'Ann'");
        ps.setString(1, "C:\\temp\\");
        assertEquals("[C:\\temp\\]", column(ps.executeQuery(), "dir"), "a backslash of a value stays in it");
        ps = c.prepareStatement("SELECT name FROM people WHERE city <> 'it\\'s' AND age > ? ORDER BY name");
        ps.setInt(1, 30);
        assertEquals("[Ann, Cy]", column(ps.executeQuery(), "name"), "an escaped quote does not end the literal");
      }
      // the database named at login, with the client's plugin name after it
      try (Connection c = DriverManager.getConnection(url.replace("/?", "/people?") + "&defaultAuthenticationPlugin=caching_sha2_password",
          "bob", "secret"); Statement s = c.createStatement()) {
        assertEquals("[Ann, Cy]", column(s.executeQuery("SELECT name FROM people WHERE city = 'Oslo' ORDER BY name"), "name"));
      }
      try (Connection c = DriverManager.getConnection(url, "eve", "secret"); Statement s = c.createStatement()) {
        s.execute("USE people");
        assertEquals(1045, assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM people")).getErrorCode());
      }
    } finally {
      server.stop();
    }
    assertThrows(JsonException.class, () -> server.validateLicense("TRIAL", "JSON"));
  }

  private static String column(ResultSet rs, String name) throws Exception {
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      values.add(rs.getString(name));
    }
    return values.toString();
  }
}
