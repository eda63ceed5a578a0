package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** SyncStatus keeps one status row per query in CDATA_SYNC_STATUS of the cache database. */
class CacheMgrSyncStatusTest {

  private static SyncStatus open(String db) throws Exception {
    JsonConnection conn = new JsonConnection() {
      @Override
      public Command createCommand() {
        return new StatementFactory();
      }
    };
    conn.setProperty("cachedriver", "org.apache.derby.jdbc.EmbeddedDriver");
    conn.setProperty("cacheconnection", "jdbc:derby:memory:" + db + ";create=true");
    conn.getConnectionStringBuilder().setType(CacheMgrStatementTest.PeopleDriver.class);
    conn.open();
    return SyncStatus.open(conn, conn.getConnectionSettings());
  }

  @Test
  void upsertKeepsOneRowPerQueryAndDeleteRemovesIt() throws Exception {
    SyncStatus s = open("cachemgrsync");
    s.upsert("REPLICATE [Orders]", null, new DateTime(), "S", "ok", 5, null);
    s.upsert("REPLICATE [Orders]", null, new DateTime(), "F", "failed", 0, null);
    s.loadRows("REPLICATE [Orders]");
    assertTrue(s.moveNext());
    assertEquals("F", s.getStatus());
    assertEquals("failed", s.getInfo());
    assertNotNull(s.getLastRunTime());
    assertFalse(s.moveNext());

    s.delete("REPLICATE [Orders]");
    s.loadRows("REPLICATE [Orders]");
    assertFalse(s.moveNext());
  }

  @Test
  void aLongQueryIsKeptUnderItsDigest() throws Exception {
    SyncStatus s = open("cachemgrsynclong");
    StringBuilder q = new StringBuilder("SELECT * FROM Orders WHERE Name IN ('x'");
    while (q.length() < 5000) {
      q.append(", 'x'");
    }
    String query = q.append(")").toString();
    s.upsert(query, null, new DateTime(), "S", "ok", 1, null);
    s.loadRows(query);
    assertTrue(s.moveNext());
    assertTrue(s.getQuery().startsWith("MD5:"));
  }
}
