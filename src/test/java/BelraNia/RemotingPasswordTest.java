package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.junit.jupiter.api.Test;

class RemotingPasswordTest {

  private static byte[] sha1(byte[]... parts) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-1");
    for (byte[] p : parts) {
      md.update(p);
    }
    return md.digest();
  }

  /** What a MySQL client sends for mysql_native_password. */
  private static byte[] clientToken(String password, byte[] salt) throws Exception {
    byte[] stage1 = sha1(password.getBytes(StandardCharsets.UTF_8));
    byte[] mix = sha1(salt, sha1(stage1));
    byte[] token = new byte[stage1.length];
    for (int i = 0; i < token.length; i++) {
      token[i] = (byte) (stage1[i] ^ mix[i]);
    }
    return token;
  }

  @Test
  void nativePasswordScrambleIsChecked() throws Exception {
    byte[] salt = "0123456789abcdefghij".getBytes(StandardCharsets.US_ASCII);
    String stored = new Sha1PasswordVerifier().hash("s3cret");

    StringBuilder hex = new StringBuilder();
    for (byte b : sha1(sha1("s3cret".getBytes(StandardCharsets.UTF_8)))) {
      hex.append(String.format("%02x", b));
    }
    assertEquals("SHA1SHA1:*" + hex, stored);

    assertTrue(new Sha1PasswordVerifier(clientToken("s3cret", salt), salt, stored).verify());
    assertFalse(new Sha1PasswordVerifier(clientToken("s3creT", salt), salt, stored).verify());
    // an empty answer passes only for an account without a password
    assertFalse(new Sha1PasswordVerifier(new byte[0], salt, stored).verify());
    assertTrue(new Sha1PasswordVerifier(new byte[0], salt, "").verify());
  }
}
