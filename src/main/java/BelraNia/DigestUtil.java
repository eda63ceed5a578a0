package BelraNia;

public class DigestUtil {

  /**
   * Provides the digest value of the data, returning null if no algorithm is
   * given; throws if FIPS compliance prevents the use of the hash algorithm
   */
  public static byte[] digest(String algorithm,
                              byte[] data) throws CryptoException {
    // A null or empty algorithm yields null rather than an error.
    if (algorithm == null || algorithm.length() <= 0) {
      return null;
    }

    byte[] hashData = null;

    algorithm = algorithm.toUpperCase();
    // Under FIPS compliance, any name beginning with MD is refused.
    if (GlobalOptions.fipsCompliance && algorithm.startsWith("MD")) {
      throw new CryptoException("Hash algorithm "
          + "\"" + algorithm + "\"" + " is not supported in "
          + "FIPS compliance mode.");
    } else {
      hashData = CryptoUtils.digest(algorithm, data);
    }

    return hashData;
  }
}
