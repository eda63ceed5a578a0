package cdata.jdbc.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class DriverLicenseTest {
  @Test
  void everyKeyIsRefusedAndNoLicenceIsReported() throws Exception {
    assertEquals("", JSONDriver.getRTK());
    assertFalse(JSONDriver.checkRTK("ABCDEF-123456-GHIJKL"));
    String[] out = new String[3];
    DataSync.CheckLicense(out);
    assertEquals("2", out[0]);
    assertEquals("0", out[1]);
    assertEquals("No license installed.", out[2]);
  }
}
