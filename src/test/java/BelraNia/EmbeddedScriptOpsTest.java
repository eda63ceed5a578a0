package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.json.JSONJDBCClassFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The operations of the embedded system scripts: sys_connect, sys_disconnect, the cache and licence procedures. */
class EmbeddedScriptOpsTest {
  @TempDir
  Path dir;

  private String people(String doc) throws Exception {
    Path file = dir.resolve("p.json");
    Files.write(file, ("{\"people\":[" + doc + "]}").getBytes("UTF-8"));
    return "jdbc:json:URI=" + file + ";JSONPath='$.people'";
  }

  private static Statement statement(Connection c) throws SQLException {
    return new JSONJDBCClassFactory().createStatement((ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY,
        ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }

  private static String columns(Connection c) throws SQLException {
    ResultSet rs = c.getMetaData().getColumns(null, null, "people", null);
    StringBuilder names = new StringBuilder();
    while (rs.next()) {
      names.append(rs.getString("COLUMN_NAME")).append(' ');
    }
    return names.toString();
  }

  @Test
  void connectOnOpenReachesTheSource() throws Exception {
    SQLException e = assertThrows(SQLException.class,
        () -> DriverManager.getConnection("jdbc:json:URI=" + dir.resolve("no.json") + ";ConnectOnOpen=true"));
    assertTrue(e.getMessage().contains("The specified data source is not valid"), e.getMessage());
    try (Connection c = DriverManager.getConnection(people("{\"name\":\"Ann\"}") + ";ConnectOnOpen=true")) {
      assertFalse(statement(c).executeQuery("SELECT * FROM sys_connect").next());
    }
  }

  @Test
  void closingReleasesTheRowIteratorsTheConnectionLeftOpen() throws Exception {
    Connection c = DriverManager.getConnection(people("{\"name\":\"Ann\"}"));
    String id = "iterator-1-" + Integer.toHexString(System.identityHashCode(((ConnectionImpl) c).getJsonConnection()));
    ListRowCursor left = new ListRowCursor(new ArrayList<ConnectionProperties>());
    JsonProviderCore.iterators.put(id, left);
    c.close();
    assertTrue(left.isClosed());
    assertFalse(JsonProviderCore.iterators.containsKey(id));
  }

  @Test
  void clearingTheMetadataCacheShowsANewField() throws Exception {
    String url = people("{\"name\":\"Ann\"}");
    try (Connection c = DriverManager.getConnection(url)) {
      assertEquals("name ", columns(c));
      people("{\"name\":\"Ann\",\"age\":3}");
      assertEquals("name ", columns(c));
      statement(c).execute("EXEC SYS_CLEARMETADATACACHE @CacheType='All'");
      assertEquals("age name ", columns(c));
    }
  }

  @Test
  void installingATrialLicenseIsRefused() throws Exception {
    Path location = dir.resolve("lic");
    try (Connection c = DriverManager.getConnection(people("{\"name\":\"Ann\"}"))) {
      PreparedStatement ps = new JSONJDBCClassFactory().createPreparedStatement(
          "EXEC SYS_INSTALLTRIALLICENSE @Name=?, @Email=?, @FileLocation=?", (ConnectionImpl) c,
          ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
      ps.setString(1, "a");
      ps.setString(2, "b@c");
      ps.setString(3, location.toString());
      SQLException e = assertThrows(SQLException.class, ps::execute);
      assertTrue(e.getMessage().contains("no license was installed"), e.getMessage());
    }
    assertFalse(Files.exists(location));
  }
}
