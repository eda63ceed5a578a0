package cdata.jdbc.json;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BelraNia.ConnectionImpl;
import BelraNia.JsonConnection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence refusal where statements run and the connection pool. */
class JdbcLicenseAndPoolTest {
  @TempDir
  Path dir;

  private String url(String extra) throws Exception {
    Path file = dir.resolve("items.json");
    Files.write(file, "[{\"id\":1}]".getBytes("UTF-8"));
    return "jdbc:json:URI=" + file + ";Location=" + dir + extra;
  }

  @Test
  void refusedLicenceStopsStatementsWhereTheyRun() throws Exception {
    Connection c = DriverManager.getConnection(url(""));
    try {
      // createStatement only stores the refusal; running it raises it.
      Statement s = c.createStatement();
      assertThrows(RuntimeException.class, () -> s.executeQuery("SELECT * FROM sys_tables"));
      assertThrows(RuntimeException.class, () -> c.prepareStatement("SELECT * FROM sys_tables"));
    } finally {
      c.close();
    }
  }

  @Test
  void pooledConnectionsComeBackAndTheMaxSizeWaits() throws Exception {
    String url = url(";UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=1");
    ConnectionImpl first = (ConnectionImpl) DriverManager.getConnection(url);
    JsonConnection core = first.getJsonConnection();
    long start = System.currentTimeMillis();
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
    assertTrue(System.currentTimeMillis() - start >= 900, "waited PoolWaitTime before failing: " + e.getMessage());
    first.close();
    ConnectionImpl second = (ConnectionImpl) DriverManager.getConnection(url);
    assertSame(core, second.getJsonConnection(), "close() handed the connection back to the pool");
    second.close();
    ConnectionImpl unpooled = (ConnectionImpl) DriverManager.getConnection(url(""));
    assertNotSame(core, unpooled.getJsonConnection());
    unpooled.close();
  }
}
