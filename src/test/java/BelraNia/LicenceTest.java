package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.json.json2018LicenseInstaller;
import java.io.StringReader;
import org.junit.jupiter.api.Test;

class LicenceTest {

  @Test
  void installerReadsTheKeyAndRefusesIt() {
    json2018LicenseInstaller installer = new json2018LicenseInstaller();
    installer.setResponseReader(new StringReader("ABCD-EFGH-1234\n"));
    assertTrue(assertThrows(Exception.class, installer::install).getMessage().contains("could not be verified"));
    installer.setResponseReader(new StringReader(""));
    assertTrue(assertThrows(Exception.class, installer::install).getMessage().contains("No product key"));
  }
}
