package cdata.jdbc.json;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BelraNia.ConnectionImpl;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The JDBC objects over a local JSON file, made through the driver's class factory. */
class JdbcStatementTest {
  @TempDir
  Path dir;

  private ConnectionImpl conn;
  private String table;

  @BeforeEach
  void connect() throws Exception {
    Path file = dir.resolve("people.json");
    Files.write(file, ("[{\"name\":\"Ann\",\"age\":30,\"city\":\"Oslo\"},"
        + "{\"name\":\"Bob\",\"age\":25,\"city\":null},{\"name\":\"Cid\",\"age\":41,\"city\":\"Rome\"}]")
        .getBytes("UTF-8"));
    conn = (ConnectionImpl) DriverManager.getConnection("jdbc:json:URI=" + file + ";Location=" + dir);
    try (ResultSet rs = new JSONJDBCClassFactory().createDatabaseMetaData(conn).getTables(null, null, "%", null)) {
      assertTrue(rs.next(), "the JSON file gives a table");
      table = rs.getString("TABLE_NAME");
    }
  }

  @AfterEach
  void close() throws Exception {
    conn.close();
  }

  private Statement statement() throws SQLException {
    return new JSONJDBCClassFactory().createStatement(conn, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
        ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }

  private PreparedStatement prepare(String sql) throws SQLException {
    return new JSONJDBCClassFactory().createPreparedStatement(sql, conn, ResultSet.TYPE_FORWARD_ONLY,
        ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }

  @Test
  void queryGivesConvertedValuesNullsAndMetaData() throws Exception {
    Statement s = statement();
    ResultSet rs = s.executeQuery("SELECT name, age, city FROM [" + table + "] WHERE age < 40 ORDER BY name");
    ResultSetMetaData md = rs.getMetaData();
    assertEquals(3, md.getColumnCount());
    assertEquals("age", md.getColumnLabel(2));
    assertTrue(rs.next());
    assertEquals("Ann", rs.getString("NAME"));
    assertEquals(30, rs.getInt(2));
    assertEquals("30", rs.getString("age"));
    assertEquals(30L, rs.getLong("age"));
    assertTrue(rs.next());
    assertEquals("Bob", rs.getString(1));
    assertNull(rs.getString("city"));
    assertTrue(rs.wasNull());
    assertFalse(rs.next());
    assertThrows(SQLException.class, () -> rs.findColumn("nosuch"));
    assertThrows(SQLException.class, () -> rs.getString(1), "no current row after the last");
    s.setMaxRows(1);
    ResultSet capped = s.executeQuery("SELECT name FROM [" + table + "] ORDER BY name");
    assertTrue(capped.next());
    assertFalse(capped.next(), "MaxRows caps the rows");
    assertThrows(SQLException.class, () -> s.executeUpdate("SELECT name FROM [" + table + "]"));
  }

  @Test
  void preparedParametersRunInMarkerOrderAndBatches() throws Exception {
    PreparedStatement p = prepare("SELECT name FROM [" + table + "] WHERE age > ? AND city = ?");
    ParameterMetaData pm = p.getParameterMetaData();
    assertEquals(2, pm.getParameterCount());
    assertEquals("name", p.getMetaData().getColumnLabel(1), "columns are known before the run");
    p.setInt(1, 26);
    p.setString(2, "Rome");
    ResultSet rs = p.executeQuery();
    assertTrue(rs.next());
    assertEquals("Cid", rs.getString(1));
    assertFalse(rs.next());
    p.clearParameters();
    p.setString(2, "Oslo");
    assertThrows(SQLException.class, p::executeQuery, "parameter 1 has no value");
    p.setInt(1, 0);
    p.addBatch();
    p.setInt(1, 100);
    p.addBatch();
    assertArrayEquals(new int[] {Statement.SUCCESS_NO_INFO, Statement.SUCCESS_NO_INFO}, p.executeBatch());
    assertThrows(SQLException.class, () -> p.execute("SELECT 1"));
  }

  @Test
  void unicodeStreamParameterIsReadAsUtf8() throws Exception {
    PreparedStatement p = prepare("SELECT name FROM [" + table + "] WHERE city = ?");
    p.setUnicodeStream(1, new ByteArrayInputStream("Rome".getBytes("UTF-8")), 4);
    ResultSet rs = p.executeQuery();
    assertTrue(rs.next());
    assertEquals("Cid", rs.getString(1));
  }

  @Test
  void metaDataDescribesTablesColumnsCatalogsAndSchemas() throws Exception {
    DatabaseMetaData md = conn.getMetaData();
    assertEquals("Acme JDBC Driver for JSON 2018", md.getDatabaseProductName());
    assertEquals(18, md.getDatabaseMajorVersion());
    ResultSet cols = md.getColumns(null, null, table, "a%");
    assertTrue(cols.next());
    assertEquals("age", cols.getString("COLUMN_NAME"));
    assertEquals(table, cols.getString("TABLE_NAME"));
    assertNotNull(cols.getString("TYPE_NAME"));
    assertFalse(cols.next(), "the column pattern filters");
    ResultSet tables = md.getTables(null, null, "nosuch%", new String[] {"TABLE"});
    assertFalse(tables.next());
    ResultSet catalogs = md.getCatalogs();
    assertTrue(catalogs.next());
    String catalog = catalogs.getString("TABLE_CAT");
    ResultSet schemas = md.getSchemas(catalog, "%");
    assertTrue(schemas.next());
    assertEquals(catalog, schemas.getString("TABLE_CATALOG"));
  }
  @Test
  void callableStatementRunsAProcedureWithNamedParametersAndOutput() throws Exception {
    Path schema = dir.resolve("people_copy.rsd");
    CallableStatement c = new JSONJDBCClassFactory().createCallableStatement("CreateSchema", conn,
        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    c.setString("TableName", "people_copy");
    c.setString("FileName", schema.toString());
    c.registerOutParameter("Result", Types.VARCHAR);
    assertTrue(c.execute());
    assertEquals("Success", c.getString("Result"));
    assertTrue(Files.exists(schema), "the procedure wrote the schema file");
    assertThrows(SQLException.class, () -> c.getString(1), "index 1 was not registered as output");
  }

  @Test
  void outputValuesAreReadFromTheFirstRowAfterTheRows() throws Exception {
    CallableStatement c = new JSONJDBCClassFactory().createCallableStatement("CreateSchema", conn,
        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    c.setString("TableName", "people_copy");
    c.setString("FileName", dir.resolve("people_copy.rsd").toString());
    c.registerOutParameter("Result", Types.VARCHAR);
    assertTrue(c.execute());
    ResultSet rs = c.getResultSet();
    while (rs.next()) {
    }
    assertEquals("Success", c.getString("Result"));
  }
}
