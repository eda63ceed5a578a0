package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cdata.jdbc.json.JSONJDBCClassFactory;

/** AutoCache: a SELECT fills the cache database as its rows are read (with CacheQueryResult), plain and prepared. */
class AutoCacheJobTest {

  static {
    try {
      Class.forName("cdata.jdbc.json.JSONDriver");
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  @TempDir
  Path dir;

  @Test
  void autoCacheSelectFillsTheCacheDatabase() throws Exception {
    Path f = dir.resolve("people.json");
    Files.writeString(f, "{\"people\":[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"},{\"id\":3,\"name\":\"c\"}]}");
    Path location = dir.resolve("cachedb");
    String url = "jdbc:json:URI=" + f + ";JSONPath=$.people;CacheLocation=" + location + ";AutoCache=true";
    try (Connection c = DriverManager.getConnection(url)) {
      Statement st = new JSONJDBCClassFactory().createStatement((ConnectionImpl) c,
          ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
      // without CacheQueryResult the code refuses AutoCache for a SELECT
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM people"));
      assertTrue(e.getMessage().contains("CacheQueryResult"), e.getMessage());
    }
    try (Connection c = DriverManager.getConnection(url + ";CacheQueryResult=true")) {
      PreparedStatement ps = new JSONJDBCClassFactory().createPreparedStatement(
          "SELECT id, name FROM people WHERE id > ?", (ConnectionImpl) c,
          ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
      ps.setInt(1, 1);
      try (ResultSet rs = ps.executeQuery()) {
        assertTrue(rs.next());
        assertEquals("b", rs.getString("name"));
        assertTrue(rs.next());
        assertFalse(rs.next());
      }
    }
    try (Connection d = DriverManager.getConnection("jdbc:derby:" + location); Statement q = d.createStatement();
        ResultSet rs = q.executeQuery("SELECT COUNT(*), MAX(\"name\") FROM \"people\"")) {
      assertTrue(rs.next());
      assertEquals(2, rs.getInt(1));
      assertEquals("c", rs.getString(2));
    }
  }
}
