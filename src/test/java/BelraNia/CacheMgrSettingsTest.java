package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CacheMgrSettingsTest {

  @Test
  void parseReadsCacheOptionsAndCacheDatabases() throws Exception {
    CacheSettings s = CacheSettings.parse("cacheprovider=\"org.apache.derby.jdbc.EmbeddedDriver\";"
        + "cacheconnection=\"jdbc:derby:memory:x;create=true\";cachestatusprovider=p2;"
        + "cacheoptions=\"ClearCache, ScanForKeys, UseTransactions=false, TablePrefix=c_, TableNameMaxSize=30\"");
    assertEquals("org.apache.derby.jdbc.EmbeddedDriver", s.defaultProviderName);
    assertEquals("jdbc:derby:memory:x;create=true", s.defaultConnectionString);
    assertEquals("p2", s.providerName);
    assertNull(s.connectionString);
    assertTrue(s.clearCache);
    assertTrue(s.scanForKeys);
    assertFalse(s.useTransactions);
    assertFalse(s.classicMode);
    assertEquals("c_", s.tablePrefix);
    assertEquals(Integer.valueOf(30), s.tableNameMaxSize);
    // unset boxed settings stay null, as JsonConnection.createDriver prints them
    assertNull(s.commandTimeout);
    assertNull(s.storeGmtDateTime);
  }

  @Test
  void quotedValuesKeepSemicolonsAndDoubledQuotes() throws Exception {
    ConnectionStringParser p = new ConnectionStringParser("A=\"x;y\"\"z\"; b = 'it''s' ;c==d=1");
    ConnectionStringPair a = p.next();
    assertEquals("a", a.name);
    assertEquals("x;y\"z", a.value);
    assertEquals("it's", p.next().value);
    ConnectionStringPair c = p.next();
    assertEquals("c=d", c.name);
    assertEquals("1", c.value);
    assertNull(p.next());
  }

  @Test
  void badValuesFailTheParse() {
    assertThrows(Exception.class, () -> CacheSettings.parse("cacheoptions=\"ClearCache=maybe\""));
    assertThrows(Exception.class, () -> CacheSettings.parse("cacheconnection=\"unclosed"));
  }
}
