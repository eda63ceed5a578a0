package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


class SysCachingMetaDataTest {
  @TempDir
  Path dir;

  /** A driver that counts the table lookups it answers. */
  static class CountingDriver extends DriverWrapper {
    int tableCalls;

    CountingDriver() {
      super(null);
    }

    @Override
    public ProcedureInfo[] getTables(String catalog, String schema, String table) {
      tableCalls++;
      return new ProcedureInfo[] { new ProcedureInfo(catalog, schema, "people", "TABLE", null, null, false, null) };
    }
  }

  private int lookupsOfTwoCalls(String extra) throws Exception {
    Path file = dir.resolve("people.json");
    Files.write(file, "[{\"name\":\"Ann\"}]".getBytes("UTF-8"));
    CachingMetaData.clearCache();
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + file + extra)) {
      JsonConnection jc = ((ConnectionImpl) c).getJsonConnection();
      CountingDriver inner = new CountingDriver();
      CachingMetaData cache = new CachingMetaData(jc, inner);
      cache.getTables(null, null, null);
      cache.getTables(null, null, null);
      return inner.tableCalls;
    }
  }

  @Test
  void tablesAreCachedUnlessTheConnectionTurnsItOff() throws Exception {
    assertEquals(1, lookupsOfTwoCalls(""));
    assertEquals(2, lookupsOfTwoCalls(";CacheMetadataTable=false"));
  }
}
