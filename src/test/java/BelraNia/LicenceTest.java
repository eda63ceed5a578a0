package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.json.json2018LicenseInstaller;
import java.io.StringReader;
import org.junit.jupiter.api.Test;

class LicenceTest {
  @Test
  void everyRuntimeKeyIsRefused() {
    int[] expiry = { 99 };
    JsonException e = assertThrows(JsonException.class, () -> RuntimeLicense.checkRuntimeKey(17, getClass(), "ABCD-EFGH-1234", expiry));
    assertTrue(e.getMessage().contains("not valid"));
    assertEquals(0, expiry[0]);
    assertTrue(assertThrows(JsonException.class, () -> RuntimeLicense.checkRuntimeKey(17, getClass(), "", expiry)).getMessage().contains("No license"));
    assertNull(LicenseKeys.checkMachineKey(17, getClass(), new int[1]));
    int[] days = { 5 };
    assertEquals("No license installed.", LicenseManager.getLicenseInfo(17, getClass(), new int[1], days));
    assertEquals(0, days[0]);
  }

  @Test
  void installerReadsTheKeyAndRefusesIt() {
    json2018LicenseInstaller installer = new json2018LicenseInstaller();
    installer.setResponseReader(new StringReader("ABCD-EFGH-1234\n"));
    assertTrue(assertThrows(Exception.class, installer::install).getMessage().contains("could not be verified"));
    installer.setResponseReader(new StringReader(""));
    assertTrue(assertThrows(Exception.class, installer::install).getMessage().contains("No product key"));
  }

  @Test
  void nodeIdIsStableAndComesFromTheHostName() throws Exception {
    String host = RuntimeLicense.LIC_GETHOSTNAME();
    String id = RuntimeLicense.LIC_GETNODEID(host);
    assertTrue(id.matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"), id);
    assertEquals(id, RuntimeLicense.LIC_GETNODEID(host));
    assertNotEquals(id, RuntimeLicense.LIC_GETNODEID(host + "x"));
  }

  @Test
  void parsesOptionsAndRejectsBadOnes() throws Exception {
    CommandLineOptions o = CommandLine.parse(new String[] { "--Version", "-port", "3307", "URI=/tmp/a b.json" });
    assertTrue(o.has(CommandLine.VERSION));
    assertFalse(o.has(CommandLine.NODE_ID));
    assertEquals("3307", o.get(CommandLine.PORT, "3306"));
    assertArrayEquals(new String[] { "URI", "/tmp/a b.json" }, o.getSettings().get(0));
    assertEquals("Unknown option: -bogus", assertThrows(Exception.class, () -> CommandLine.parse(new String[] { "-bogus" })).getMessage());
    assertThrows(Exception.class, () -> CommandLine.parse(new String[] { "-port" }));
    assertThrows(Exception.class, () -> CommandLine.parse(new String[] { "stray" }));
  }
}
