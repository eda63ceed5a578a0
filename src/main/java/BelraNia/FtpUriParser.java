package BelraNia;

import java.util.Hashtable;

/**
 * Splits an ftp://, ftps:// or sftp:// URI into its parts: scheme, user, password, host, port
 * (empty when not given) and remotepath (the path after the host, "/" at least).
 */
public final class FtpUriParser {

  private FtpUriParser() {
  }

  public static Hashtable parse(String uri) throws JsonException {
    Hashtable<String, String> parts = new Hashtable<String, String>();
    int pos = uri == null ? -1 : uri.indexOf("://");
    if (pos <= 0) {
      throw new JsonException("Connection", "The FTP URI is not valid: " + uri);
    }
    parts.put("scheme", uri.substring(0, pos).toLowerCase());
    String rest = uri.substring(pos + 3);
    int slash = rest.indexOf('/');
    String authority = slash < 0 ? rest : rest.substring(0, slash);
    parts.put("remotepath", slash < 0 ? "/" : rest.substring(slash));
    int at = authority.lastIndexOf('@');
    String user = "";
    String password = "";
    if (at >= 0) {
      String userInfo = authority.substring(0, at);
      authority = authority.substring(at + 1);
      int colon = userInfo.indexOf(':');
      user = colon < 0 ? userInfo : userInfo.substring(0, colon);
      password = colon < 0 ? "" : userInfo.substring(colon + 1);
    }
    parts.put("user", JsonUtil.urlDecode(user));
    parts.put("password", JsonUtil.urlDecode(password));
    int colon = authority.lastIndexOf(':');
    parts.put("host", colon < 0 ? authority : authority.substring(0, colon));
    parts.put("port", colon < 0 ? "" : authority.substring(colon + 1));
    return parts;
  }
}
