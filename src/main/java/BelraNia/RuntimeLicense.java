package BelraNia;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Runtime-key checks and the node id of this machine.
 */
public class RuntimeLicense {
  /** The name of this host. */
  public static String LIC_GETHOSTNAME() throws Exception {
    return InetAddress.getLocalHost().getHostName();
  }

  /**
   * The node id of a host: the first eight bytes of the SHA-256 digest of the upper-cased host
   * name, as sixteen upper-case hex digits in groups of four ("XXXX-XXXX-XXXX-XXXX").
   */
  public static String LIC_GETNODEID(String hostName) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(hostName.toUpperCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < 8; i++) {
        if (i > 0 && i % 2 == 0) {
          sb.append('-');
        }
        sb.append(String.format("%02X", digest[i] & 0xff));
      }
      return sb.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Checks a runtime key (or the evaluation key when none is given); expiry[0] receives the days
   * left. A key that does not verify is refused with a JsonException.
   */
  public static void checkRuntimeKey(int productCode, Class<?> productClass, String rtk, int[] expiry) throws Exception {
    expiry[0] = 0;
    int status = LicenseKeys.verifyRuntimeKey(productCode, productClass, rtk);
    if (status != LicenseKeys.VALID) {
      throw new JsonException("checkLicense", LicenseKeys.describe(status, productCode));
    }
  }

  /** The node id of this host; when the host name cannot be read, that of "00000000". */
  public static String LIC_GETNODEID() {
    String hostName = "00000000";
    try {
      hostName = LIC_GETHOSTNAME();
    } catch (Exception e) {
      // the default name stands in
    }
    return LIC_GETNODEID(hostName);
  }
}
