package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MetaCacheTest {

  private static ProcedureInfo table(String catalog, String schema, String name) {
    return new ProcedureInfo(catalog, schema, name, "TABLE", null, null, false, null);
  }

  @Test
  void schemasFallBackToCacheCatalogAndNeedACompleteList() {
    MetadataCache cache = new MetadataCache("Main", "Dbo");
    cache.putSchemas(null, new ColumnInfo[] { new ColumnInfo(null, "Sales", null), new ColumnInfo("Other", "Hr", null) });
    // A catalog list is unknown until the catalog is marked complete (phase 3).
    assertNull(cache.getSchemas("MAIN", 0));
    cache.invalidate("main", null, 2, 3);
    ColumnInfo[] main = cache.getSchemas("MAIN", 0);
    assertEquals(1, main.length);
    assertEquals("Sales", main[0].getSchema());
    // All catalogs at once need the store mode to be complete as well as every catalog.
    assertNull(cache.getSchemas(null, 0));
    cache.invalidate(null, null, 1, 3);
    assertNull(cache.getSchemas(null, 0));
    cache.invalidate(null, null, 2, 3);
    assertEquals(2, cache.getSchemas(null, 0).length);
    // Complete stays complete.
    cache.invalidate(null, null, 1, 2);
    assertEquals(2, cache.getSchemas(null, 0).length);
  }

  @Test
  void tablesAreFoundByNameIgnoringCaseAndMissingNamesNeedACompleteList() {
    MetadataCache cache = new MetadataCache("Main", "Dbo");
    cache.putTables(null, null, new ProcedureInfo[] { table(null, null, "Orders"), table("X", "Y", "Items") });
    assertEquals("Orders", cache.getTables("main", "dbo", "ORDERS", 0)[0].getName());
    assertEquals(1, cache.getTables("x", "y", "items", 0).length);
    // Unknown name and whole list are unknown (null) until the table list of the schema is complete.
    assertNull(cache.getTables("Main", "Dbo", "Missing", 0));
    assertNull(cache.getTables("Main", "Dbo", null, 0));
    cache.invalidate("Main", "Dbo", 4, 3);
    assertEquals(0, cache.getTables("Main", "Dbo", "Missing", 0).length);
    assertEquals(1, cache.getTables("Main", "Dbo", null, 0).length);
    // Views are a separate list with their own completeness (type 8).
    assertNull(cache.getTableAttributes("Main", "Dbo", null, 0));
    cache.invalidate(null, null, 8, 3);
    assertEquals(0, cache.getTableAttributes("Main", "Dbo", null, 0).length);
  }

  @Test
  void columnsAreKeyedIgnoringCaseAndExpireByDuration() throws Exception {
    MetadataCache cache = new MetadataCache("Main", "Dbo");
    TableInfo[] cols = { new TableInfo("Id", 4, 10) };
    cache.putColumns("main.dbo.Orders", cols);
    cache.putTables(null, null, new ProcedureInfo[] { table(null, null, "Orders") });
    assertSame(cols, cache.getColumns("MAIN.DBO.ORDERS", 0));
    cache.removeColumns("Main.Dbo.orders");
    assertNull(cache.getColumns("main.dbo.Orders", 0));

    cache.putColumns("main.dbo.Orders", cols);
    Thread.sleep(1100);
    assertNull(cache.getColumns("main.dbo.Orders", 1));
    // A duration of zero never expires; expire(duration) purges the columns and renews the tree.
    assertSame(cols, cache.getColumns("main.dbo.Orders", 0));
    cache.expire(1);
    assertNull(cache.getColumns("main.dbo.Orders", 0));
    assertNull(cache.getTables("Main", "Dbo", "Orders", 0));
  }
}
