package cdata.jdbc.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DriverConnectTest {
  @TempDir
  Path dir;

  private String uri() throws Exception {
    Path file = dir.resolve("people.json");
    Files.write(file, "[{\"name\":\"Ann\",\"age\":30}]".getBytes("UTF-8"));
    return file.toString();
  }

  @Test
  void urlSettingsOverrideProperties() throws Exception {
    String uri = uri();
    Properties props = new Properties();
    props.setProperty("Location", dir.resolve("missing").toString());
    props.setProperty("Time_Out", "10");
    props.setProperty("Row Scan Depth", "7");
    Connection ok = DriverManager.getConnection("jdbc:json:URI=" + uri + ";Location=" + dir + ";Timeout= 20 ", props);
    JsonConnection core = ((ConnectionImpl) ok).getJsonConnection();
    assertEquals("20", core.getProperty("timeout"));
    assertEquals("7", core.getProperty("rowscandepth"));
    assertEquals("Document", core.getProperty("datamodel"));
    ok.close();
    Properties good = new Properties();
    good.setProperty("Location", dir.toString());
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
        "jdbc:cdata:json:URI=" + uri + ";Location=" + dir.resolve("missing"), good));
    assertTrue(e.getMessage().contains("does not exist"), e.getMessage());
  }

  @Test
  void configFormReadsTheSettingsFile() throws Exception {
    Path config = dir.resolve("json.conf");
    Files.write(config, ("URI=" + uri() + "\nLocation=" + dir + "\nTimeout=33\n").getBytes("UTF-8"));
    Connection c = DriverManager.getConnection("jdbc:cdata:json:config:" + config);
    assertEquals("33", ((ConnectionImpl) c).getJsonConnection().getProperty("timeout"));
    c.close();
  }

  @Test
  void otherUrlsGiveNull() throws Exception {
    assertNull(new JSONDriver().connect("jdbc:other:URI=x", new Properties()));
  }
}
