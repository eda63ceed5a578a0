package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The filters built for key columns, the day rewrite of comparisons on DATE columns and the function filter. */
class ExecRewriteTest {
  @TempDir
  Path dir;

  @Test
  void filterOfTheKeyColumnsAndItsFields() throws Exception {
    TableInfo id = new TableInfo(0, Types.INTEGER, null, null, "t", "t", "id", "id", "int", 0, 10, 10, 0, null, false, false, false,
        false, true, true, false, null, null);
    TableInfo name = new TableInfo("name", "t", Types.VARCHAR, 20);
    TableInfo[] keys = ColumnFilterBuilder.getFilterableColumns(new TableInfo[] { name, id });
    assertEquals(1, keys.length);
    Session filter = new ColumnFilterBuilder(new TableInfo[] { name, id }, keys).buildFilter(new Object[] { 7 }).getSession();
    assertEquals("id = @id", filter.toSql());
    QueryParams fields = ColumnFilterBuilder.toFieldList(filter);
    assertEquals("@id", fields.get(0).getName());
    assertNull(new ColumnFilterBuilder(new TableInfo[] { name }, keys).buildFilter(new Object[0]).getSession());
  }

  @Test
  void comparisonsOnDateColumnsCountTheWholeDay() throws Exception {
    Path file = dir.resolve("people.json");
    Files.write(file, "[{\"name\":\"Ann\",\"joined\":\"2020-01-05\"}]".getBytes("UTF-8"));
    Class.forName("cdata.jdbc.json.JSONDriver");
    ConnectionImpl conn = (ConnectionImpl) DriverManager.getConnection("jdbc:json:URI=" + file);
    try {
      String table = conn.getJsonConnection().findItems(null, null, null)[0].getName();
      ParsedQuery q = ParsedQuery.parse("SELECT * FROM [" + table + "] WHERE joined <= '2020-01-05' AND name <= 'b'");
      new DateComparisonRewriter(conn.getJsonConnection()).rewrite(q);
      assertEquals("(joined < '2020-01-06 00:00:00') AND (name <= 'b')", q.getSelect().getWhere().toSql());
    } finally {
      conn.close();
    }
  }

  @Test
  void aFilteredFunctionIsCalledByItsReplacement() throws Exception {
    FunctionFilter filter = new FunctionFilter();
    filter.addReplacement("lcase", "LOWER");
    ParsedQuery q = ParsedQuery.parse("SELECT LCASE(name) FROM t");
    assertTrue(filter.apply(q));
    assertEquals("SELECT LOWER(name) FROM t", q.getStatement().toSql());
  }
}
