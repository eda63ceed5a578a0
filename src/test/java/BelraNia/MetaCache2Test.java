package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import BelraNia.CacheTypes.CacheCompleteness;
import BelraNia.CacheTypes.MetadataObjectType;
import org.junit.jupiter.api.Test;

class MetaCache2Test {

  private static final CompletenessInfo SCHEMA_LOAD =
      new CompletenessInfo(CacheCompleteness.Partial, CacheCompleteness.Partial, CacheCompleteness.Full);

  @Test
  void keysKeepEmptyPartsApartAndIgnoreCase() {
    assertEquals("A\0\0T\0", MetadataCache2.makeKey("a", null, "t"));
    assertNotEquals(MetadataCache2.makeKey("a", null, "T"), MetadataCache2.makeKey("a", "T", null));
  }

  @Test
  void tablesUseTheCacheDefaultsAndNeedACompleteListForMisses() {
    MetadataCache2 cache = new MetadataCache2("Main", "Dbo");
    cache.addTables(null, null, new ProcedureInfo[] { new ProcedureInfo(null, null, "Orders", "TABLE", null, null, false, null) });
    // Without multiple catalogs and schemas the caller's names give way to the cache's own.
    assertEquals("Orders", cache.getTables("Other", "X", "orders")[0].getName());
    assertNull(cache.getTables(null, null, "Missing"));
    assertNull(cache.getTables(null, null, null));
    cache.invalidate("Main", "Dbo", MetadataObjectType.Tables, SCHEMA_LOAD);
    assertEquals(0, cache.getTables(null, null, "Missing").length);
    assertEquals(1, cache.getTables(null, null, null).length);
    // Views have their own status.
    assertNull(cache.getViews(null, null, null));
    // A clone is changed apart from its source.
    MetadataCache2 copy = cache.clone();
    copy.removeFromStore(MetadataObjectType.Tables, "Main", "Dbo", "ORDERS");
    assertEquals(0, copy.getTables(null, null, null).length);
    assertEquals(1, cache.getTables(null, null, null).length);
  }

  @Test
  void indexesAreGroupedByTableWhenNew() {
    MetadataCache2 cache = new MetadataCache2("Main", "Dbo");
    ForeignKeyInfo a1 = new ForeignKeyInfo(null, null, "A", "PK", "Id", true, true, 3, "A", 1, null);
    ForeignKeyInfo b1 = new ForeignKeyInfo(null, null, "B", "PK", "Id", true, true, 3, "A", 1, null);
    ForeignKeyInfo a2 = new ForeignKeyInfo(null, null, "A", "PK", "Id2", true, true, 3, "A", 2, null);
    cache.addIndexes(true, null, null, null, new ForeignKeyInfo[] { a1, b1, a2 });
    assertArrayEquals(new ForeignKeyInfo[] { a1, a2 }, cache.getIndexes(null, null, "a"));
    assertEquals(1, cache.getIndexes("main", "dbo", "B").length);
    assertNull(cache.getIndexes(null, null, "C"));
    cache.addIndexes(false, "Main", "Dbo", "C", new ForeignKeyInfo[0]);
    assertEquals(0, cache.getIndexes(null, null, "C").length);
  }
}
