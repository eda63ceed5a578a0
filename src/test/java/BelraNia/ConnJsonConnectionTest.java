package BelraNia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * JsonConnection's own rules, with a listing driver set as the connection's driver class: the
 * Tables filter of the driver chain, name patterns, synthetic primary-key indexes, column length
 * defaults, connection string masking and the Location check of open.
 */
class ConnJsonConnectionTest {

  static class Conn extends JsonConnection {
    @Override
    public Command createCommand() {
      throw new UnsupportedOperationException();
    }
  }

  /** Tables B, A, C in the default catalog, schema JSON; every table has the key column id and the column name. */
  public static class ListingDriver extends DriverWrapper {
    public ListingDriver(ConnectionContext inner) {
      super(inner);
    }

    @Override
    public ProcedureInfo[] getTables(String catalog, String schema, String table) {
      return new ProcedureInfo[] { table("B"), table("A"), table("C") };
    }

    @Override
    public TableInfo[] getColumns(String catalog, String schema, String table) {
      java.util.Hashtable pseudo = new java.util.Hashtable();
      pseudo.put("IsPseudoColumn", "true");
      TableInfo tag = new TableInfo(2, 12, JsonConnection.DEFAULT_CATALOG, "JSON", table, table, "tag", "tag", "VARCHAR", 0,
          100, 100, 0, null, false, false, false, true, false, false, false, null, null, pseudo);
      return new TableInfo[] { column(table, "id", 0, true), column(table, "name", 1, false), tag };
    }

    private static ProcedureInfo table(String name) {
      return new ProcedureInfo(JsonConnection.DEFAULT_CATALOG, "JSON", name, "TABLE", null, null, false, null);
    }

    private static TableInfo column(String table, String name, int ordinal, boolean key) {
      return new TableInfo(ordinal, 12, JsonConnection.DEFAULT_CATALOG, "JSON", table, table, name, name, "VARCHAR", 0, 100, 100, 0, null,
          false, false, false, true, false, key, false, null, null);
    }
  }

  private static Conn connection() {
    Conn c = new Conn();
    c.getConnectionStringBuilder().setType(ListingDriver.class);
    c.setPropertyValue("cachemetadatatable", "false");
    c.setPropertyValue("cachemetadatatablecolumns", "false");
    c.setPropertyValue("cachemetadataindex", "false");
    return c;
  }

  private static String names(TableList list) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < list.size(); i++) {
      sb.append(i == 0 ? "" : ",").append(list.getName(i));
    }
    return sb.toString();
  }

  @Test
  void tablesPropertyKeepsListedNamesOnlyUnlessStar() throws Exception {
    Conn c = connection();
    c.setPropertyValue("Tables", "A, Z");
    assertEquals("A,Z", names(c.getTableList(null, null, null)));
    c.setPropertyValue("Tables", "*, Z");
    assertEquals("A,B,C,Z", names(c.getTableList(null, null, null)));
  }

  @Test
  void namePatternsFilterTheTableList() throws Exception {
    Conn c = connection();
    assertEquals("B", names(c.getTableList(null, null, "B%")));
    assertEquals("C", names(c.getTableList(null, null, "%C")));
    assertEquals("A", names(c.getTableList(null, null, "a")));
    assertEquals("B", names(c.getTableList(null, null, "%b%")));
    c.setPropertyValue("UseNewMetadataApi", "true");
    assertEquals("B", names(c.getTableList(null, null, "B%")));
    assertEquals("A,B,C", names(c.getTableList(null, null, "_")));
    assertEquals("", names(c.getTableList(null, null, "__")));
  }

  @Test
  void keyColumnsBecomeSyntheticPrimaryKeyIndex() throws Exception {
    Conn c = connection();
    IndexList indexes = c.getIndexList(null, null, "[orders]");
    assertEquals(1, indexes.size());
    assertEquals("ORDERS_PRIMARYKEY", indexes.get(0).getIndexName());
    assertEquals("id", indexes.get(0).getColumnName());
    assertEquals(1, indexes.get(0).getOrdinal());
  }

  @Test
  void indexNameStaysWhenSchemaIsNotReturned() throws Exception {
    Conn c = connection();
    c.setPropertyValue("ReturnSchema", "false");
    assertEquals("ORDERS_PRIMARYKEY", c.getIndexList(null, null, "[orders]").get(0).getIndexName());
  }

  @Test
  void newMetadataApiLeavesOutPseudoColumnsUnlessAsked() throws Exception {
    Conn c = connection();
    c.setPropertyValue("UseNewMetadataApi", "true");
    assertEquals(2, c.getColumnListFiltered(null, null, "orders", false).size());
    assertEquals(3, c.getColumnListFiltered(null, null, "orders", true).size());
  }

  @Test
  void columnLengthDefaultsAndLimits() {
    Conn c = connection();
    assertArrayEquals(new int[] { 10, 9, 0 }, c.getColumnLengthInfo(4, "10", null, false));
    assertArrayEquals(new int[] { 10, 10, 9 }, c.getColumnLengthInfo(3, "10", "12", false));
    assertArrayEquals(new int[] { 255, 255, 0 }, c.getColumnLengthInfo(12, "4000", null, true));
    c.setPropertyValue("maxprecision", "38");
    assertArrayEquals(new int[] { 38, 38, 0 }, c.getColumnLengthInfo(3, "50", null, false));
  }

  @Test
  void connectionStringMasksSensitiveValuesAndDoublesQuotes() {
    Conn c = connection();
    c.setPropertyValue("Password", "secret");
    c.setPropertyValue("Label", "a\"b");
    String s = c.buildConnectionString(false, true);
    assertTrue(s.contains("password=\"********\""), s);
    assertTrue(s.contains("label=\"a\"\"b\""), s);
    assertTrue(c.buildConnectionString(false, false).contains("password=\"secret\""));
  }

  @Test
  void logfileGetsTheLinesWithinVerbosity(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
    java.nio.file.Path log = dir.resolve("conn.log");
    Conn c = connection();
    c.setPropertyValue("Logfile", log.toString());
    c.setPropertyValue("Verbosity", "2");
    c.open();
    c.log("level three line", 3);
    c.log("level two line", 2);
    c.close();
    String text = new String(java.nio.file.Files.readAllBytes(log), "UTF-8");
    assertTrue(text.contains("Opened JSON connection"), text);
    assertTrue(text.contains("level two line"), text);
    assertTrue(!text.contains("level three line"), text);
  }
}
