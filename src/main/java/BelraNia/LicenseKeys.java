package BelraNia;

/**
 * Machine and runtime keys of a product. This build carries no key material: no machine key is
 * found, and a runtime key can never be verified, so every key is refused.
 */
public class LicenseKeys {
  /** Verification status: the key was verified. */
  public static final int VALID = 0;
  /** Verification status: no key was given. */
  public static final int NO_KEY = 1;
  /** Verification status: the key could not be verified for the product. */
  public static final int NOT_VERIFIED = 2;

  /**
   * Returns the machine key of the product, or null when the machine has none; status[0] receives
   * the verification status.
   */
  public static String checkMachineKey(int productCode, Class<?> productClass, int[] status) {
    // Machine keys come only from an installed licence, and none is ever installed.
    if (!LicenseManager.isLicenseInstalled()) {
      status[0] = NO_KEY;
      return null;
    }
    status[0] = NOT_VERIFIED;
    return null;
  }

  /** Returns the verification status of a runtime key: VALID (0) only for a verified key. */
  public static int verifyRuntimeKey(int productCode, Class<?> productClass, String key) {
    if (key == null || key.trim().length() == 0) {
      return NO_KEY;
    }
    // A key is verified against the product's key material, which this build does not have.
    return NOT_VERIFIED;
  }

  /** The refusal text for a status that is not VALID. */
  static String describe(int status, int productCode) {
    if (status == NO_KEY) {
      return "No license was found for product " + productCode + ". Set the RTK connection property to a runtime key or install a license.";
    }
    return "The runtime key is not valid for product " + productCode + "; it cannot be verified, so it is refused.";
  }
}
