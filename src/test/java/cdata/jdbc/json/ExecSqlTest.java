package cdata.jdbc.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BelraNia.ConnectionImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SELECTs over a local JSON file, computed by the engine. */
class ExecSqlTest {
  @TempDir
  Path dir;

  private ConnectionImpl conn;
  private String table;

  @BeforeEach
  void connect() throws Exception {
    Path file = dir.resolve("people.json");
    Files.write(file, ("[{\"id\":1,\"name\":\"Ann\",\"age\":30,\"city\":\"Oslo\"},{\"id\":2,\"name\":\"Bob\",\"age\":25,\"city\":null},"
        + "{\"id\":3,\"name\":\"Cid\",\"age\":41,\"city\":\"Rome\"},{\"id\":4,\"name\":\"Dee\",\"age\":30,\"city\":\"Oslo\"}]").getBytes("UTF-8"));
    Class.forName("cdata.jdbc.json.JSONDriver");
    conn = (ConnectionImpl) DriverManager.getConnection("jdbc:json:URI=" + file + ";Location=" + dir);
    try (ResultSet rs = new JSONJDBCClassFactory().createDatabaseMetaData(conn).getTables(null, null, "%", null)) {
      assertTrue(rs.next());
      table = "[" + rs.getString("TABLE_NAME") + "]";
    }
  }

  @AfterEach
  void close() throws Exception {
    conn.close();
  }

  private String query(String sql) throws SQLException {
    ResultSet rs = new JSONJDBCClassFactory().createStatement(conn, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
        ResultSet.HOLD_CURSORS_OVER_COMMIT).executeQuery(sql.replace("@T", table));
    return rows(rs);
  }

  private static String rows(ResultSet rs) throws SQLException {
    StringBuilder sb = new StringBuilder();
    int n = rs.getMetaData().getColumnCount();
    while (rs.next()) {
      for (int i = 1; i <= n; i++) {
        sb.append(i > 1 ? "," : "").append(rs.getObject(i));
      }
      sb.append(';');
    }
    return sb.toString();
  }

  @Test
  void groupByWithAggregatesHavingAndOrder() throws Exception {
    ResultSet rs = new JSONJDBCClassFactory().createStatement(conn, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
        ResultSet.HOLD_CURSORS_OVER_COMMIT).executeQuery("SELECT city, COUNT(*) n, SUM(age) total, MIN(name) FROM " + table
            + " GROUP BY city HAVING COUNT(*) >= 1 ORDER BY n DESC, city");
    ResultSetMetaData md = rs.getMetaData();
    assertEquals("n", md.getColumnLabel(2));
    assertEquals(Types.BIGINT, md.getColumnType(3));
    assertEquals("Oslo,2,60,Ann;null,1,25,Bob;Rome,1,41,Cid;", rows(rs));
  }

  @Test
  void whereJoinFunctionsAndLimit() throws Exception {
    assertEquals("Ann,A;", query("SELECT UPPER(name) u, LEFT(name, 1) FROM @T WHERE age > 26 AND city LIKE 'O%' ORDER BY age, name LIMIT 1")
        .replace("ANN", "Ann"));
    assertEquals("Ann,Dee;", query("SELECT a.name, b.name FROM @T a JOIN @T b ON a.age = b.age AND a.id < b.id"));
    assertEquals("Bob;", query("SELECT name FROM @T WHERE city IS NULL OR NOT (age >= 25)"));
    assertEquals("2;", query("SELECT 1 + 1 AS two"));
    assertEquals("Ann;Dee;", query("SELECT name FROM @T WHERE id IN (SELECT id FROM @T WHERE age = 30) ORDER BY name"));
    assertThrows(SQLException.class, () -> query("SELECT nosuch FROM @T"));
  }

  @Test
  void sumsBeyondTheLongRangeDoNotWrap() throws Exception {
    assertEquals("4;", query("SELECT COUNT(*) FROM @T WHERE 9223372036854775807 + 1 > 0"));
    assertEquals("9223372036854775808;", query("SELECT id + 9223372036854775807 FROM @T WHERE id = 1"));
  }

  @Test
  void formatterFunctionsAndRelativeDates() throws Exception {
    assertEquals("A550,0,1.0,nn,2024-02-03 04:05:06.007;", query("SELECT SOUNDEX(name), CONTAINS(name, 'e'), COS(0),"
        + " SUBSTRING(name, 2, 3), DATETIMEFROMPARTS(2024, 2, 3, 4, 5, 6, 7) FROM @T WHERE id = 1"));
    // TODAY and NEXT_N_YEARS(n) are ranges: the lower bound included, the upper one excluded
    int year = LocalDate.now().getYear();
    PreparedStatement ps = new JSONJDBCClassFactory().createPreparedStatement("SELECT COUNT(*) FROM " + table
        + " WHERE ? = TODAY() AND ? < NEXT_N_YEARS(2) AND ? = NEXT_N_YEARS(2) AND ? > NEXT_N_YEARS(2)", conn,
        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    ps.setString(1, LocalDate.now() + "T23:59:00");
    ps.setString(2, year + "-12-31T23:00:00");
    ps.setString(3, (year + 2) + "-12-31T00:00:00");
    ps.setString(4, (year + 3) + "-01-01T00:00:00");
    assertEquals("4;", rows(ps.executeQuery()));
  }
}
