package cdata.jdbc.json;

import BelraNia.LicenseKeys;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * Installs a licence from a key read from the response reader (standard input on the command
 * line). Every key is verified first, and a key that does not verify is refused, so no licence is
 * installed.
 */
public class json2018LicenseInstaller {
  private Reader responseReader;

  public void setResponseReader(Reader reader) {
    this.responseReader = reader;
  }

  public void install() throws Exception {
    if (responseReader == null) {
      throw new Exception("No response reader was set for the license installer.");
    }
    System.out.print("Enter the product key: ");
    System.out.flush();
    String key = new BufferedReader(responseReader).readLine();
    int status = LicenseKeys.verifyRuntimeKey(17, getClass(), key);
    if (status == LicenseKeys.NO_KEY) {
      throw new Exception("No product key was entered; no license was installed.");
    }
    // Only a verified key would be installed, and no key verifies in this build.
    throw new Exception("The product key could not be verified; no license was installed.");
  }

  /**
   * Installs a trial licence for the user (name, email) as a file in the file location. A trial
   * licence is a key like any other, and no key verifies in this build, so it is refused and no
   * licence file is written.
   */
  public void installTrial(String name, String email, String fileLocation) throws Exception {
    throw new Exception("The trial license for " + name + " (" + email + ") could not be verified; no license was installed in " + fileLocation + ".");
  }
}
