package cdata.jdbc.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DriverPropertyInfo;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DriverPropertyInfoTest {
  private static DriverPropertyInfo find(DriverPropertyInfo[] info, String name) {
    for (DriverPropertyInfo i : info) {
      if (i.name.equals(name)) {
        return i;
      }
    }
    return null;
  }

  @Test
  void urlValuesThenPropertiesThenDefaults() throws Exception {
    JSONDriver driver = new JSONDriver();
    Properties props = new Properties();
    props.setProperty("timeout", "5");
    props.setProperty("location", "/from/props");
    DriverPropertyInfo[] info = driver.getPropertyInfo("jdbc:json:location=/from/url;", props);
    DriverPropertyInfo location = find(info, "Location");
    assertEquals("/from/url", location.value);
    assertTrue(location.required);
    assertEquals("5", find(info, "Timeout").value);
    assertEquals("Document", find(info, "DataModel").value);
    assertEquals(3, find(info, "DataModel").choices.length);
    assertNotNull(find(info, "User "));
    assertNull(find(info, "User"));
  }

  @Test
  void urlKeysAreMatchedWhateverTheirCase() throws Exception {
    DriverPropertyInfo[] info = new JSONDriver().getPropertyInfo("jdbc:json:Location=/from/url;", null);
    assertEquals("/from/url", find(info, "Location").value);
  }

  @Test
  void cloudhubUrlsGetTheShortListButAreNotAccepted() throws Exception {
    JSONDriver driver = new JSONDriver();
    DriverPropertyInfo[] full = driver.getPropertyInfo("jdbc:json:", null);
    DriverPropertyInfo[] hub = driver.getPropertyInfo("cloudhub:jdbc:json:location=/x", null);
    assertTrue(hub.length < full.length);
    assertEquals("", find(hub, "Location").value);
    assertNotNull(find(hub, "User"));
    assertFalse(driver.acceptsURL("cloudhub:jdbc:json:location=/x"));
    assertNull(driver.connect("cloudhub:jdbc:json:location=/x", new Properties()));
  }
}
