package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

class CacheMgrManagerTest {

  @Test
  void mutexIsSharedPerKeyIgnoringCase() {
    assertSame(CacheManager.getMutex("Orders"), CacheManager.getMutex("ORDERS"));
    assertNotSame(CacheManager.getMutex("Orders"), CacheManager.getMutex("Items"));
  }

  @Test
  void replicatedQueryTablesComeFromTheSettingAndTheExtraList() {
    Object old = ConfigRegistry.current.getValue(ConfigKey.ReplicateQueryIndividualRecords);
    ConfigRegistry.current.set(ConfigKey.ReplicateQueryIndividualRecords, "Orders, Items");
    try {
      assertTrue(CacheManager.isReplicatedQuery("items", null));
      assertTrue(CacheManager.isReplicatedQuery("Extra", "extra"));
      assertFalse(CacheManager.isReplicatedQuery("Other", "extra"));
    } finally {
      ConfigRegistry.current.set(ConfigKey.ReplicateQueryIndividualRecords, old);
    }
  }

  @Test
  void readResultSetMakesNullsEmptyAndClosesTheResult() throws Exception {
    Connection c = DriverManager.getConnection("jdbc:derby:memory:cachemgrread;create=true");
    Statement st = c.createStatement();
    st.executeUpdate("CREATE TABLE T (A VARCHAR(10), B INTEGER)");
    st.executeUpdate("INSERT INTO T VALUES ('x', NULL)");
    ResultSet rs = st.executeQuery("SELECT A, B FROM T");
    List<ConnectionProperties> rows = CacheManager.readResultSet(rs, null);
    assertEquals(1, rows.size());
    assertEquals("x", rows.get(0).get("a"));
    assertEquals("", rows.get(0).get("B"));
    assertTrue(rs.isClosed());
    c.close();
  }
}
