package cdata.jdbc.json;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import BelraNia.ConnectionImpl;

class SysMetadataTablesTest {
  @TempDir
  Path dir;

  private Connection connect() throws Exception {
    Path file = dir.resolve("people.json");
    Files.write(file, "{\"people\":[{\"name\":\"Ann\",\"age\":30},{\"name\":\"Bob\",\"age\":40}]}".getBytes("UTF-8"));
    return DriverManager.getConnection("jdbc:json:URI=" + file + ";JSONPath=$.people;Location=" + dir
        + ";OAuthClientSecret=s3cret");
  }

  private static List<String> rows(Connection c, String sql) throws Exception {
    Statement s = new JSONJDBCClassFactory().createStatement((ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY,
        ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    List<String> values = new ArrayList<String>();
    try (ResultSet rs = s.executeQuery(sql)) {
      int n = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= n; i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
        values.add(sb.toString());
      }
    }
    return values;
  }

  @Test
  void columnsOfTheFileByPattern() throws Exception {
    try (Connection c = connect()) {
      assertEquals(List.of("people|age", "people|name"),
          rows(c, "SELECT TableName, ColumnName FROM sys_tablecolumns WHERE TableName = 'people' ORDER BY ColumnName"));
      assertEquals(List.of("people|age"),
          rows(c, "SELECT TableName, ColumnName FROM sys_tablecolumns WHERE TableName = 'people' AND ColumnName LIKE 'A%'"));
      assertEquals(List.of("people"), rows(c, "SELECT TableName FROM sys_tables WHERE TableName LIKE 'PEO%'"));
    }
  }

  @Test
  void connectionPropsHideSecretsAndShowValues() throws Exception {
    try (Connection c = connect()) {
      List<String> props = rows(c, "SELECT Name, Value FROM sys_connection_props");
      // the secret is listed as a property but its value is never shown
      assertTrue(props.contains("OAuth Client Secret|"), props.toString());
      assertTrue(props.stream().noneMatch(p -> p.contains("s3cret")), props.toString());
      assertTrue(props.stream().anyMatch(p -> p.startsWith("Location|") && p.endsWith(dir.toString())), props.toString());
      assertEquals(1, rows(c, "SELECT NAME FROM sys_sqlinfo WHERE NAME = 'KEY_PROPERTIES'").size());
    }
  }

  @Test
  void siblingWhoseNameExtendsAnotherIsATableToo() throws Exception {
    Path file = dir.resolve("shop.json");
    Files.write(file, "{\"item\":[{\"a\":1}],\"items\":[{\"b\":2}]}".getBytes("UTF-8"));
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + file)) {
      assertEquals(List.of("item", "items"), rows(c, "SELECT TableName FROM sys_tables ORDER BY TableName"));
    }
  }

  @Test
  void keyColumnsListKeysAndParsedReferences() throws Exception {
    Files.write(dir.resolve("orders.json"), "{\"orders\":[{\"id\":1,\"custid\":7}]}".getBytes("UTF-8"));
    Files.write(dir.resolve("orders.rsd"), ("<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'>"
        + "<rsb:info title='orders' other:jsonpath='$.orders'><attr name='id' xs:type='int' key='true' other:xPath='id'/>"
        + "<attr name='custid' xs:type='int' references='customers.id' other:xPath='custid'/></rsb:info>"
        + "<rsb:script method='GET'><rsb:call op='jsonproviderGet'><rsb:push/></rsb:call></rsb:script></rsb:script>")
        .getBytes("UTF-8"));
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + dir.resolve("orders.json") + ";Location=" + dir)) {
      assertEquals(List.of("id|true|false", "custid|false|true"),
          rows(c, "SELECT ColumnName, IsKey, IsForeignKey FROM sys_keycolumns WHERE TableName = 'orders'"));
      assertEquals(List.of("custid|customers|id|FK_orders_custid_REF_customers_id|PK_customers_id"),
          rows(c, "SELECT ColumnName, ReferencedTableName, ReferencedColumnName, ForeignKeyName, PrimaryKeyName"
              + " FROM sys_keycolumns WHERE TableName = 'orders' AND IsForeignKey = 'true'"));
      // a script with the GET method alone is a view (RsdReader.methodsToType)
      assertEquals(List.of(), rows(c, "SELECT TableName FROM sys_tables"));
      assertEquals(List.of("orders|VIEW"), rows(c, "SELECT TableName, TableType FROM sys_views"));
    }
  }

  @Test
  void proceduresUnrestrictedAndByPattern() throws Exception {
    try (Connection c = connect()) {
      assertEquals(List.of("CreateSchema", "GetOAuthAccessToken", "GetOAuthAuthorizationURL", "RefreshOAuthAccessToken"),
          rows(c, "SELECT ProcedureName FROM sys_procedures ORDER BY ProcedureName"));
      assertEquals(List.of("GetOAuthAccessToken", "GetOAuthAuthorizationURL"),
          rows(c, "SELECT ProcedureName FROM sys_procedures WHERE ProcedureName LIKE 'Get%' ORDER BY ProcedureName"));
    }
  }
}
