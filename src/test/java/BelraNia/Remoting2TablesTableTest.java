package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Remoting2TablesTableTest {

  private static final TableInfo[] COLUMNS = { new TableInfo("TABLE_CATALOG", 12, 2000),
      new TableInfo("TABLE_SCHEMA", 12, 2000), new TableInfo("TABLE_NAME", 12, 2000),
      new TableInfo("TABLE_TYPE", 12, 2000) };

  /** Two schemas: one with a table and a view, one empty; counts how often it is asked. */
  static class SmallCatalog implements CatalogMetadata {
    int schemaCalls;
    boolean empty;

    public ColumnInfo[] getSchemas(String catalog) {
      schemaCalls++;
      if (empty) {
        return new ColumnInfo[0];
      }
      return new ColumnInfo[] { new ColumnInfo("Shop", "main", null), new ColumnInfo("Shop", "extra", null) };
    }

    public ProcedureInfo[] getTables(String catalog, String schema) {
      if (!schema.equals("main")) {
        return new ProcedureInfo[0];
      }
      return new ProcedureInfo[] { new ProcedureInfo("Shop", "main", "orders", "TABLE", null, null, false, null) };
    }

    public ProcedureInfo[] getViews(String catalog, String schema) {
      if (!schema.equals("main")) {
        return new ProcedureInfo[0];
      }
      return new ProcedureInfo[] { new ProcedureInfo("Shop", "main", "recent", "VIEW", null, null, false, null) };
    }
  }

  @Test
  void tablesComeBeforeViewsAndRowsAreCachedUntilReset() throws Exception {
    SmallCatalog catalog = new SmallCatalog();
    TablesTable table = new TablesTable(new SystemDatabase(), catalog, COLUMNS);
    ResultSetWrapper rs = table.createCursor();
    assertTrue(rs.next());
    assertEquals("Shop", rs.getValue(0));
    assertEquals("main", rs.getValue(1));
    assertEquals("orders", rs.getValue(2));
    assertEquals("TABLE", rs.getValue(3));
    assertTrue(rs.next());
    assertEquals("recent", rs.getValue(2));
    assertEquals("VIEW", rs.getValue(3));
    assertFalse(rs.next());

    assertEquals(2, table.createCursor().getRowCount());
    assertEquals(1, catalog.schemaCalls);
    table.reset();
    assertEquals(2, table.createCursor().getRowCount());
    assertEquals(2, catalog.schemaCalls);
  }

  @Test
  void emptyCatalogIsScannedAgainOnEveryRead() throws Exception {
    SmallCatalog catalog = new SmallCatalog();
    catalog.empty = true;
    TablesTable table = new TablesTable(null, catalog, COLUMNS);
    assertFalse(table.createCursor().next());
    assertFalse(table.createCursor().next());
    assertEquals(2, catalog.schemaCalls);
  }
}
