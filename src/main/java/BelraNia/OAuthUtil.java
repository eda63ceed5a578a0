package BelraNia;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth helpers: the percent-encoding of OAuth (RFC 3986 unreserved characters kept, everything
 * else %XX of its UTF-8 bytes) and the Authorization header of a request: "Bearer token" for
 * OAuth 2.0, a signed "OAuth ..." header for OAuth 1.0 (HMAC-SHA1, RSA-SHA1 or PLAINTEXT).
 */
public final class OAuthUtil {

  private static final SecureRandom RANDOM = new SecureRandom();

  private OAuthUtil() {
  }

  public static String percentEncode(String s) {
    if (s == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xff);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~') {
        sb.append(c);
      } else {
        sb.append('%').append(Character.toUpperCase(Character.forDigit((c >> 4) & 0xf, 16)))
            .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
      }
    }
    return sb.toString();
  }

  /** The Authorization header value for a request with the method to the url. */
  public static String buildAuthorizationHeader(OAuthSettings oauth, String method, String url) throws JsonException {
    if (oauth.isVersion2()) {
      return "Bearer " + JsonUtil.valueOrDefault(oauth.getToken(), "");
    }
    List<String[]> oauthParams = new ArrayList<String[]>();
    oauthParams.add(new String[] { "oauth_consumer_key", JsonUtil.valueOrDefault(oauth.getClientId(), "") });
    oauthParams.add(new String[] { "oauth_nonce", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.nanoTime()) });
    oauthParams.add(new String[] { "oauth_signature_method", oauth.getSignMethod() });
    oauthParams.add(new String[] { "oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000) });
    oauthParams.add(new String[] { "oauth_version", "1.0" });
    if (!JsonUtil.isNullOrEmpty(oauth.getToken())) {
      oauthParams.add(new String[] { "oauth_token", oauth.getToken() });
    }
    if (!JsonUtil.isNullOrEmpty(oauth.getVerifier())) {
      oauthParams.add(new String[] { "oauth_verifier", oauth.getVerifier() });
    } else if (JsonUtil.isNullOrEmpty(oauth.getToken()) && !JsonUtil.isNullOrEmpty(oauth.getCallbackUrl())) {
      oauthParams.add(new String[] { "oauth_callback", oauth.getCallbackUrl() });
    }

    // The signature covers the oauth_ parameters, the query string and a form-encoded body.
    List<String> encoded = new ArrayList<String>();
    for (String[] p : oauthParams) {
      encoded.add(percentEncode(p[0]) + "=" + percentEncode(p[1]));
    }
    String baseUrl = url;
    int q = url.indexOf('?');
    if (q >= 0) {
      baseUrl = url.substring(0, q);
      addEncodedPairs(encoded, url.substring(q + 1));
    }
    String contentType = oauth.getContentType();
    if (!JsonUtil.isNullOrEmpty(oauth.getPostData())
        && (JsonUtil.isNullOrEmpty(contentType) || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
      addEncodedPairs(encoded, oauth.getPostData());
    }
    Collections.sort(encoded);
    StringBuilder normalized = new StringBuilder();
    for (String e : encoded) {
      if (normalized.length() > 0) {
        normalized.append('&');
      }
      normalized.append(e);
    }
    String baseString = method.toUpperCase() + "&" + percentEncode(baseUrl) + "&" + percentEncode(normalized.toString());
    String key = percentEncode(oauth.getClientSecret()) + "&" + percentEncode(oauth.getTokenSecret());

    String signature;
    try {
      String signMethod = oauth.getSignMethod();
      if ("PLAINTEXT".equalsIgnoreCase(signMethod)) {
        signature = key;
      } else if ("RSA-SHA1".equalsIgnoreCase(signMethod)) {
        Signature rsa = Signature.getInstance("SHA1withRSA");
        rsa.initSign(loadKey(oauth.getCert(), oauth.getCertPassword()));
        rsa.update(baseString.getBytes(StandardCharsets.UTF_8));
        signature = Base64.getEncoder().encodeToString(rsa.sign());
      } else {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        signature = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
      }
    } catch (JsonException e) {
      throw e;
    } catch (Exception e) {
      throw new JsonException("OAuthException", "Unable to sign the OAuth request: " + JsonUtil.getMessage(e), e);
    }
    oauthParams.add(new String[] { "oauth_signature", signature });

    StringBuilder header = new StringBuilder("OAuth ");
    for (int i = 0; i < oauthParams.size(); i++) {
      if (i > 0) {
        header.append(", ");
      }
      header.append(percentEncode(oauthParams.get(i)[0])).append("=\"").append(percentEncode(oauthParams.get(i)[1])).append('"');
    }
    return header.toString();
  }

  /** Adds the pairs of an already URL-encoded a=1&b=2 string, re-encoded the OAuth way. */
  private static void addEncodedPairs(List<String> encoded, String pairs) {
    for (String pair : pairs.split("&")) {
      if (pair.length() == 0) {
        continue;
      }
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      encoded.add(percentEncode(JsonUtil.urlDecode(name)) + "=" + percentEncode(JsonUtil.urlDecode(value)));
    }
  }

  /** The private key of the PFX personal certificate. */
  private static PrivateKey loadKey(String path, String password) throws Exception {
    if (JsonUtil.isNullOrEmpty(path)) {
      throw new JsonException("OAuthException", "A personal certificate (cert) is required for RSA-SHA1.");
    }
    char[] pw = JsonUtil.valueOrDefault(password, "").toCharArray();
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(path)) {
      store.load(in, pw);
    }
    Enumeration<String> aliases = store.aliases();
    while (aliases.hasMoreElements()) {
      String alias = aliases.nextElement();
      if (store.isKeyEntry(alias)) {
        return (PrivateKey) store.getKey(alias, pw);
      }
    }
    throw new JsonException("OAuthException", "The certificate " + path + " holds no private key.");
  }
}
