package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.jdbc.json.JSONConnection;
import cdata.jdbc.json.JSONJDBCClassFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Named markers bound by position, REPLICATE and user functions: from DriverManager. */
class GapJobStatementTest {
  static {
    try {
      Class.forName("cdata.jdbc.json.JSONDriver");
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  @TempDir
  Path dir;

  private Connection connect(String extra) throws Exception {
    Path f = dir.resolve("people.json");
    Files.writeString(f, "{\"people\":[{\"name\":\"Ann\",\"age\":31},{\"name\":\"Bob\",\"age\":25},{\"name\":\"Cy\",\"age\":40}]}");
    return DriverManager.getConnection("jdbc:json:URI=" + f + ";JSONPath=$.people" + extra);
  }

  private static Statement statement(Connection c) throws SQLException {
    return new JSONJDBCClassFactory().createStatement((ConnectionImpl) c,
        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }

  private static List<String> column(ResultSet rs) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      values.add(rs.getString(1));
    }
    return values;
  }

  @Test
  void namedMarkerTakesTheValueSetByPositionAlsoInASourceCondition() throws Exception {
    try (Connection c = connect("")) {
      PreparedStatement ps = new JSONJDBCClassFactory().createPreparedStatement(
          "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = @t ORDER BY ColumnName", (ConnectionImpl) c,
          ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
      ps.setString(1, "people");
      assertEquals("[age, name]", column(ps.executeQuery()).toString());
    }
  }

  @Test
  void replicateCopiesTablesAndSelectsIntoTheCache() throws Exception {
    Path location = dir.resolve("cachedb");
    try (Connection c = connect(";CacheLocation=" + location)) {
      Statement st = statement(c);
      st.execute("REPLICATE people");
      assertEquals(3, st.getUpdateCount());
      st.execute("REPLICATE older SELECT name FROM people WHERE age > 30");
      assertEquals(2, st.getUpdateCount());
    }
    try (Connection d = DriverManager.getConnection("jdbc:derby:" + location); Statement q = d.createStatement()) {
      assertEquals("[Ann, Bob, Cy]", column(q.executeQuery("SELECT \"name\" FROM \"people\" ORDER BY 1")).toString());
      assertEquals("[Ann, Cy]", column(q.executeQuery("SELECT \"name\" FROM \"older\" ORDER BY 1")).toString());
    }
  }

  @Test
  void cacheOptionsClearCacheEmptiesTheTableBeforeEachReplicate() throws Exception {
    Path location = dir.resolve("cleardb");
    try (Connection c = connect(";CacheLocation=" + location + ";CacheOptions=ClearCache")) {
      Statement st = statement(c);
      st.execute("REPLICATE people");
      st.execute("REPLICATE people");
    }
    try (Connection d = DriverManager.getConnection("jdbc:derby:" + location); Statement q = d.createStatement()) {
      assertEquals("[3]", column(q.executeQuery("SELECT COUNT(*) FROM \"people\"")).toString());
    }
  }

  @Test
  void replicateWithATablePrefixMergesIntoThePrefixedTable() throws Exception {
    Path location = dir.resolve("prefixdb");
    try (Connection c = connect(";CacheLocation=" + location + ";CacheOptions='TablePrefix=c_,NoTransient'")) {
      Statement st = statement(c);
      st.execute("REPLICATE people");
      assertEquals(3, st.getUpdateCount());
    }
    try (Connection d = DriverManager.getConnection("jdbc:derby:" + location); Statement q = d.createStatement()) {
      assertEquals("[3]", column(q.executeQuery("SELECT COUNT(*) FROM \"c_people\"")).toString());
    }
  }

  @Test
  void offlineReadsTheCachedRowsNotTheSource() throws Exception {
    Path location = dir.resolve("offlinedb");
    try (Connection c = connect(";CacheLocation=" + location)) {
      statement(c).execute("CACHE people SELECT * FROM people WHERE age > 30");
    }
    try (Connection c = connect(";Offline=true;CacheLocation=" + location)) {
      assertEquals("[Cy, Ann]", column(statement(c).executeQuery("SELECT name FROM people ORDER BY name DESC")).toString());
    }
  }

  @Test
  void registeredFunctionIsCalledInSqlWhereCustomFunctionsAreAllowed() throws Exception {
    JSONConnection.registerFunction(new EventHandler() {
      public void onEvent(int eventId, String eventData) {
      }

      public String getName() {
        return "GapTwice";
      }

      public Object invoke(Object[] arguments) {
        return "" + arguments[0] + arguments[0];
      }

      public int count() {
        return Types.VARCHAR;
      }
    });
    try (Connection c = connect(";AllowCustomFunctions=true")) {
      assertEquals("[CyCy]", column(statement(c).executeQuery("SELECT GapTwice(name) FROM people WHERE gaptwice(name) = 'CyCy'")).toString());
    }
    try (Connection c = connect("")) {
      assertThrows(SQLException.class, () -> statement(c).executeQuery("SELECT GapTwice(name) FROM people"));
    }
  }
}
