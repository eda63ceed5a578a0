/*
 * Fills caller-supplied arrays in place. GetPROD writes two fixed values. CheckLicense writes the
 * license info, the day count, and status 2 when the count is zero or less, otherwise 1.
 */
package cdata.jdbc.json;

import BelraNia.LicenseManager;

public class DataSync {
  public static void GetPROD(String[] args) {
    args[0] = "DJPDV";
    args[1] = "6886";
  }
  
  public static void CheckLicense(String[] args) throws Exception {
    int[] days = new int[1];
    args[0] = "1";
    args[1] = "0";
    args[2] = "";
    args[2] = LicenseManager.getLicenseInfo(17, new JSONDriver().getClass(), new int[1], days);
    long p = days[0];
    args[0] = (p <= 0L) ? "2" : "1";
    args[1] = p + "";
  }
}
