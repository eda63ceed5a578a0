package BelraNia;

/**
 * The installed licence of a product. No licence is ever installed in this build (the installer
 * refuses every key), so checks refuse and the licence information reports none.
 */
public class LicenseManager {
  public static boolean isLicenseInstalled() {
    return false;
  }

  /** The type of the installed licence (PRO, ENT ...), or null when none is installed. */
  public static String getLicenseType(int productCode, Class<?> productClass) {
    // A type is read only from an installed licence, and none is ever installed.
    return null;
  }

  /**
   * Checks the installed licence and the runtime key; expiry[0] receives the days left. With no
   * licence installed the check is refused.
   */
  public static void checkLicense(int productCode, Class<?> productClass, String rtk, int[] expiry) throws Exception {
    expiry[0] = 0;
    if (!isLicenseInstalled()) {
      throw new JsonException("checkLicense", "No license is installed for product " + productCode + ".");
    }
    RuntimeLicense.checkRuntimeKey(productCode, productClass, rtk, expiry);
  }

  /**
   * Returns the licence text; status[0] receives the key status and days[0] the days left (0 when
   * no licence is installed).
   */
  public static String getLicenseInfo(int productCode, Class<?> productClass, int[] status, int[] days) {
    days[0] = 0;
    if (!isLicenseInstalled()) {
      status[0] = LicenseKeys.NO_KEY;
      return "No license installed.";
    }
    status[0] = LicenseKeys.NOT_VERIFIED;
    return "The installed license could not be verified.";
  }
}
