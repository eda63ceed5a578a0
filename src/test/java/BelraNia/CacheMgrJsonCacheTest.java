package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** From DriverManager: CACHE copies a table of a JSON file into the cache database (embedded Derby). */
class CacheMgrJsonCacheTest {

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
  void cacheStatementCopiesTheTableIntoDerby() throws Exception {
    Path f = dir.resolve("people.json");
    Files.writeString(f, "{\"people\":[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"},{\"id\":3,\"name\":\"c\"}]}");
    String cache = "jdbc:derby:memory:cachemgrjson;create=true";
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + f + ";JSONPath=$.people;CacheDriver=org.apache.derby.jdbc.EmbeddedDriver;CacheConnection='" + cache + "'")) {
      Statement st = new cdata.jdbc.json.JSONJDBCClassFactory().createStatement((ConnectionImpl) c,
          ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
      st.execute("CACHE people SELECT * FROM people");
      assertEquals(3, st.getUpdateCount());
    }
    try (Connection d = DriverManager.getConnection(cache); Statement q = d.createStatement();
        ResultSet rs = q.executeQuery("SELECT COUNT(*), MAX(\"name\") FROM \"people\"")) {
      assertTrue(rs.next());
      assertEquals(3, rs.getInt(1));
      assertEquals("c", rs.getString(2));
    }
  }
}
