package BelraNia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SHA-256 of a request payload, as the lowercase hex the x-amz-content-sha256 header carries.
 */
public class ContentHash {

  private String hex = "";

  /** Hashes the payload. */
  public void compute(byte[] payload) {
    try {
      byte[] d = MessageDigest.getInstance("SHA-256").digest(payload == null ? new byte[0] : payload);
      StringBuilder sb = new StringBuilder();
      for (byte b : d) {
        sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
      }
      this.hex = sb.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new DecompressException(0, e.getMessage(), e);
    }
  }

  public String getHex() {
    return this.hex;
  }
}
