package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tables of a local JSON file through the script driver (sys_tables / sys_tablecolumns / sys_data, and schema files). */
public class RsdJsonQueryTest {

  static {
    try {
      Class.forName("cdata.jdbc.json.JSONDriver");
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  @TempDir
  Path dir;

  private Statement statement(Connection c) throws Exception {
    return new cdata.jdbc.json.JSONJDBCClassFactory().createStatement((ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY,
        ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }

  private Path people(int n) throws Exception {
    StringBuilder sb = new StringBuilder("{\"people\":[");
    for (int i = 1; i <= n; i++) {
      sb.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"p").append(i)
          .append("\",\"address\":{\"city\":\"").append(i % 2 == 0 ? "Oslo" : "Rome").append("\"}}");
    }
    Path f = dir.resolve("people.json");
    Files.writeString(f, sb.append("]}").toString());
    return f;
  }

  @Test
  void tablesAndColumnsAreDiscoveredFromTheDocument() throws Exception {
    Path f = people(3);
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + f)) {
      DatabaseMetaData md = c.getMetaData();
      List<String> tables = new ArrayList<String>();
      try (ResultSet rs = md.getTables(null, null, null, null)) {
        while (rs.next()) {
          tables.add(rs.getString("TABLE_NAME"));
        }
      }
      assertEquals(List.of("people"), tables);
      List<String> cols = new ArrayList<String>();
      try (ResultSet rs = md.getColumns(null, null, "people", null)) {
        while (rs.next()) {
          cols.add(rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME"));
        }
      }
      assertTrue(cols.contains("id:int"), cols.toString());
      assertTrue(cols.contains("address.city:string"), cols.toString());
    }
  }

  @Test
  void selectReadsEveryPageOfRows() throws Exception {
    Path f = people(2100);
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + f + ";JSONPath=$.people");
        ResultSet rs = statement(c).executeQuery("SELECT COUNT(*) FROM people WHERE [address.city] = 'Oslo'")) {
      assertTrue(rs.next());
      assertEquals(1050, rs.getInt(1));
    }
  }

  @Test
  void schemaFilesUnderLocationDefineTables() throws Exception {
    Path f = people(3);
    Files.writeString(dir.resolve("persons.rsd"), "<rsb:script xmlns:rsb='urn:rsb:script'>"
        + "<rsb:info title='persons' other:jsonpath='$.people'>"
        + "<attr name='id' xs:type='int' key='true' other:xPath='id'/><attr name='city' other:xPath='address.city'/></rsb:info>"
        + "<rsb:script method='GET'><rsb:call op='jsonproviderGet'><rsb:push/></rsb:call></rsb:script></rsb:script>");
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + f + ";Location=" + dir);
        ResultSet rs = statement(c).executeQuery("SELECT id FROM persons WHERE city = 'Rome' ORDER BY id")) {
      List<Integer> ids = new ArrayList<Integer>();
      while (rs.next()) {
        ids.add(rs.getInt(1));
      }
      assertEquals(List.of(1, 3), ids);
    }
  }

  @Test
  void createSchemaWritesASchemaFileTheTableIsThenReadBy() throws Exception {
    Path f = people(4);
    Path gen = dir.resolve("gen");
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + f + ";JSONPath=$.people")) {
      statement(c).execute("EXEC CreateSchema @TableName='people', @FileLocation='" + gen + "'");
    }
    assertTrue(Files.readString(gen.resolve("people.rsd")).contains("other:jsonpath=\"$.people\""));
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + f + ";Location=" + gen);
        ResultSet rs = statement(c).executeQuery("SELECT COUNT(*) FROM people WHERE id > 1")) {
      assertTrue(rs.next());
      assertEquals(3, rs.getInt(1));
    }
  }

  @Test
  void generateSchemaFilesOnUseWritesTheSchemaOfATableWhenItIsRead() throws Exception {
    Path f = people(2);
    Path gen = Files.createDirectory(dir.resolve("onuse"));
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + f + ";Location=" + gen + ";GenerateSchemaFiles=OnUse");
        ResultSet rs = statement(c).executeQuery("SELECT name FROM people WHERE id = 2")) {
      assertTrue(rs.next());
      assertEquals("p2", rs.getString(1));
    }
    assertTrue(Files.exists(gen.resolve("people.rsd")));
  }
}
