package BelraNia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;

/**
 * The SSLServerCert setting: "" keeps the verdict of the JDK trust check, "*" accepts any server
 * certificate, anything else names the one certificate accepted (PEM text, base64, a file holding
 * either, or the SHA-1 / SHA-256 / MD5 thumbprint in hex).
 */
public class CertificateUtils {

  /** The client certificate store type for an SSLClientCertType name; -1 for an unknown name. */
  public static int certStoreType(String type) {
    if (type == null || type.length() == 0) {
      return 4;
    }
    String[] names = { "USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB", "PEMKEY_FILE", "PEMKEY_BLOB",
        "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_BLOB", "P7BFILE", "P7BBLOB", "SSHPUBLIC_KEY_FILE",
        "PPKFILE", "PPKBLOB", "XMLFILE", "XMLBLOB" };
    for (int i = 0; i < names.length; i++) {
      if (names[i].equalsIgnoreCase(type.trim())) {
        return i;
      }
    }
    return -1;
  }

  public static boolean verifyServerCert(String sslCert, String logFile, byte[] certBuffer, boolean accept) throws Exception {
    if (sslCert == null || sslCert.length() == 0) {
      return accept;
    }
    boolean result;
    if (sslCert.trim().equals("*")) {
      result = true;
    } else {
      result = matches(sslCert.trim(), certBuffer);
    }
    if (!JsonUtil.isNullOrEmpty(logFile)) {
      LoggerFactory.getLogger(logFile).log(2, result ? "The server certificate matches SSLServerCert and is accepted."
          : "The server certificate does not match SSLServerCert and is rejected.");
    }
    return result;
  }

  private static boolean matches(String expected, byte[] certBuffer) throws Exception {
    String hex = expected.replaceAll("[\\s:]", "");
    if (hex.matches("[0-9a-fA-F]+") && (hex.length() == 32 || hex.length() == 40 || hex.length() == 64)) {
      String alg = hex.length() == 32 ? "MD5" : hex.length() == 40 ? "SHA-1" : "SHA-256";
      byte[] digest = MessageDigest.getInstance(alg).digest(certBuffer);
      StringBuilder sb = new StringBuilder();
      for (byte b : digest) {
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString().equalsIgnoreCase(hex);
    }
    String text = expected;
    if (!expected.startsWith("-----") && new File(expected).isFile()) {
      text = new String(Files.readAllBytes(new File(expected).toPath()), StandardCharsets.ISO_8859_1);
    }
    byte[] encoded;
    if (text.contains("-----BEGIN")) {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      Certificate c = cf.generateCertificate(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
      encoded = c.getEncoded();
    } else {
      try {
        encoded = Base64.getMimeDecoder().decode(text);
      } catch (IllegalArgumentException e) {
        return false;
      }
    }
    return Arrays.equals(encoded, certBuffer);
  }
}
