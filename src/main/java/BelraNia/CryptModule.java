package BelraNia;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Types;

/**
 * MD5, SHA1, SHA256 and SHA512 of a text (its UTF-8 bytes) or of bytes, as lower-case hex.
 */
class CryptModule extends FunctionModule {
  CryptModule() {
    digest("MD5", "MD5");
    digest("SHA1", "SHA-1");
    digest("SHA256", "SHA-256");
    digest("SHA512", "SHA-512");
  }

  private void digest(String name, final String algorithm) {
    add(new Function(name, Types.VARCHAR, 1, 1) {
      protected Object apply(Object[] a) throws Exception {
        if (a[0] == null) {
          return null;
        }
        byte[] data = a[0] instanceof byte[] ? (byte[]) a[0] : SqlValues.toText(a[0]).getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
          sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
      }
    });
  }
}
