package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CacheMgrTransactionTest {

  private static JsonConnection connection(String db) {
    JsonConnection conn = new JsonConnection() {
      @Override
      public Command createCommand() {
        return new StatementFactory();
      }
    };
    conn.setProperty("cachedriver", "org.apache.derby.jdbc.EmbeddedDriver");
    conn.setProperty("cacheconnection", "jdbc:derby:memory:" + db + ";create=true");
    return conn;
  }

  private static CacheCommand command(String sql, String transactionId) {
    return new CacheCommand(ParsedQuery.parse(sql), transactionId, null, null);
  }

  @Test
  void aCacheTransactionIsOpenedOnceAndEndedByCommit() throws Exception {
    JsonConnection conn = connection("cachemgrtx");
    CacheManager manager = conn.getMetadataCache();
    CacheDatabase db = manager.createCacheConnection();

    assertEquals(0, manager.executeStatement(null, db, command("BEGIN", "t1"), new QueryParams()).getUpdateCount());
    JsonException again = assertThrows(JsonException.class,
        () -> manager.executeStatement(null, db, command("BEGIN", "T1"), new QueryParams()));
    assertTrue(again.getMessage().contains("already open"));

    manager.executeStatement(null, db, command("COMMIT", "t1"), new QueryParams());
    JsonException gone = assertThrows(JsonException.class,
        () -> manager.executeStatement(null, db, command("ROLLBACK", "t1"), new QueryParams()));
    assertTrue(gone.getMessage().contains("does not exist"));
    assertThrows(JsonException.class, () -> manager.executeStatement(null, db, command("BEGIN", ""), new QueryParams()));
  }

  @Test
  void theQueryCacheIsSharedByConnectionKey() throws Exception {
    JsonConnection conn = connection("cachemgrqc");
    CacheManager manager = conn.getMetadataCache();
    manager.setQueryCacheLevel(1);
    assertNotNull(manager.queryCache);
    assertEquals("1", conn.getProperty("querycache"));
    CacheManager other = connection("cachemgrqc").getMetadataCache();
    other.setQueryCacheLevel(2);
    assertSame(manager.queryCache, other.queryCache);
    manager.setQueryCacheLevel(0);
    assertNull(manager.queryCache);
  }
}
