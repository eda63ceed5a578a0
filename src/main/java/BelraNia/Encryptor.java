package BelraNia;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of stored settings text (the OAuth settings file). "AES256": the key
 * is derived from the password with PBKDF2 (HMAC-SHA256, random 16-byte salt), the text is
 * encrypted with AES-256/GCM (random 12-byte IV); the result is Base64 of salt, IV and cipher
 * text. The key id names the password (the first bytes of its SHA-256, in hex); it is no longer
 * written, and a reader drops it where older settings files carry it ahead of the data.
 */
public class Encryptor {

  private static final int SALT_SIZE = 16;
  private static final int IV_SIZE = 12;
  private static final int ITERATIONS = 10000;
  private static final SecureRandom RANDOM = new SecureRandom();

  private char[] password;
  private final String keyId;

  private Encryptor(String password) throws Exception {
    this.password = password.toCharArray();
    byte[] h = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 4; i++) {
      sb.append(String.format("%02x", h[i] & 0xff));
    }
    this.keyId = sb.toString();
  }

  public static Encryptor create(String algorithm, String password) throws Exception {
    if (!"AES256".equalsIgnoreCase(algorithm)) {
      throw new JsonException("CryptoException", "Unsupported encryption algorithm: " + algorithm);
    }
    return new Encryptor(password);
  }

  public String getKeyId() {
    return keyId;
  }

  public String encrypt(String text) throws Exception {
    byte[] salt = new byte[SALT_SIZE];
    byte[] iv = new byte[IV_SIZE];
    RANDOM.nextBytes(salt);
    RANDOM.nextBytes(iv);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, deriveKey(salt), new GCMParameterSpec(128, iv));
    byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    byte[] out = new byte[SALT_SIZE + IV_SIZE + data.length];
    System.arraycopy(salt, 0, out, 0, SALT_SIZE);
    System.arraycopy(iv, 0, out, SALT_SIZE, IV_SIZE);
    System.arraycopy(data, 0, out, SALT_SIZE + IV_SIZE, data.length);
    return Base64.getEncoder().encodeToString(out);
  }

  public String decrypt(String text) throws Exception {
    byte[] in = Base64.getDecoder().decode(text.trim());
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.DECRYPT_MODE, deriveKey(Arrays.copyOfRange(in, 0, SALT_SIZE)),
        new GCMParameterSpec(128, in, SALT_SIZE, IV_SIZE));
    byte[] data = cipher.doFinal(in, SALT_SIZE + IV_SIZE, in.length - SALT_SIZE - IV_SIZE);
    return new String(data, StandardCharsets.UTF_8);
  }

  /** Clears the password; the encryptor is not used afterwards. */
  public void dispose() {
    if (password != null) {
      Arrays.fill(password, '\0');
      password = null;
    }
  }

  private SecretKeySpec deriveKey(byte[] salt) throws Exception {
    PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, 256);
    try {
      byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
      return new SecretKeySpec(key, "AES");
    } finally {
      spec.clearPassword();
    }
  }
}
