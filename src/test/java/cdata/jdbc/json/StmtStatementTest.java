package cdata.jdbc.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import BelraNia.AbstractStatement;
import BelraNia.ConnectionImpl;
import BelraNia.StatementFactory;

class StmtStatementTest {
  @TempDir
  Path dir;

  private Connection connect(String extra) throws Exception {
    Path file = dir.resolve("people.json");
    Files.write(file, "[{\"name\":\"Ann\",\"age\":30},{\"name\":\"Bob\",\"age\":40},{\"name\":\"Cy\",\"age\":50}]"
        .getBytes("UTF-8"));
    Class.forName("cdata.jdbc.json.JSONDriver");
    return DriverManager.getConnection("jdbc:json:URI=" + file + ";Location=" + dir + extra);
  }

  private static List<String> column(Connection c, String sql) throws Exception {
    return column(c, sql, 1);
  }

  private static List<String> column(Connection c, String sql, int index) throws Exception {
    Statement s = new JSONJDBCClassFactory().createStatement((ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY,
        ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    List<String> values = new ArrayList<String>();
    try (ResultSet rs = s.executeQuery(sql)) {
      while (rs.next()) {
        values.add(rs.getString(index));
      }
    }
    return values;
  }

  @Test
  void maxRowsLimitsPlainSelectsButNotAggregates() throws Exception {
    try (Connection c = connect(";MaxRows=2")) {
      assertEquals(2, column(c, "SELECT name FROM json").size());
      assertEquals("3", column(c, "SELECT COUNT(*) FROM json").get(0));
      assertEquals(3, column(c, "SELECT name FROM json LIMIT 5").size());
      List<String> plan = column(c, "EXPLAIN SELECT name FROM json WHERE 1 = 1 AND age > 35", 2);
      assertEquals("SelectStatement", plan.get(0));
      assertEquals("SELECT name FROM json WHERE age > 35 LIMIT 2", plan.get(1));
    }
  }

  @Test
  void maxRowsLeavesAParameterLimitInPlace() throws Exception {
    try (Connection c = connect(";MaxRows=2")) {
      PreparedStatement p = new JSONJDBCClassFactory().createPreparedStatement("SELECT name FROM json LIMIT ?",
          (ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
      p.setInt(1, 3);
      int rows = 0;
      try (ResultSet rs = p.executeQuery()) {
        while (rs.next()) {
          rows++;
        }
      }
      assertEquals(3, rows);
    }
  }

  @Test
  void showAndSysTablesListTheFile() throws Exception {
    try (Connection c = connect("")) {
      assertTrue(column(c, "SHOW TABLES").contains("json"));
      assertEquals(List.of("json"), column(c, "SELECT TableName FROM sys_tables WHERE TableName = 'json'"));
      assertEquals(List.of("json"), column(c, "SELECT TableName FROM sp_tables WHERE TableName = 'json'"));
    }
  }

  @Test
  void onlySqlAndProcedureCommandTypesAreStatements() throws Exception {
    try (Connection c = connect("")) {
      StatementFactory f = new StatementFactory();
      Exception e = assertThrows(Exception.class,
          () -> f.createStatement(((ConnectionImpl) c).getJsonConnection(), 2, "SELECT name FROM json"));
      assertTrue(e.getMessage().contains("Invalid statement for the command type specified."), e.getMessage());
      AbstractStatement batch = f.createStatement(((ConnectionImpl) c).getJsonConnection(), 1,
          "SELECT 1; SELECT name FROM json");
      assertEquals("BatchStatement", batch.getClass().getSimpleName());
      // SELECT SCOPE_IDENTITY() has no FROM, yet it is the identity statement: no batch ran, so null
      assertEquals(java.util.Collections.singletonList(null), column(c, "SELECT SCOPE_IDENTITY()"));
    }
  }
}
