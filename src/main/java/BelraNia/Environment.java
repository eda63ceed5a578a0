package BelraNia;

import java.io.File;
import java.util.Hashtable;

/**
 * The process environment of the provider: its folders, and the parsing of settings text.
 */
public final class Environment {

  private Environment() {
  }

  /** The per-user application data folder: %APPDATA% where it is set, else the home folder. */
  public static String getAppDataPath() {
    String p = System.getenv("APPDATA");
    if (JsonUtil.isNullOrEmpty(p)) {
      p = System.getProperty("user.home");
    }
    return p;
  }

  /** The folder the provider is loaded from (its jar's folder), else the working folder. */
  public static String getBaseDirectory() {
    try {
      File f = new File(Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      return f.isFile() ? f.getParentFile().getAbsolutePath() : f.getAbsolutePath();
    } catch (Exception | Error e) {
      return new File(".").getAbsolutePath();
    }
  }

  /**
   * Parses settings written as a connection string: name=value pairs separated by ';'. A value may
   * be quoted with " or ' (a doubled quote inside stands for one); names and unquoted values are trimmed;
   * pairs without '=' or with an empty name are skipped. A later pair replaces an earlier one.
   */
  public static Hashtable parseSettings(String text) {
    Hashtable<String, String> settings = new Hashtable<String, String>();
    if (text == null) {
      return settings;
    }
    int i = 0;
    int n = text.length();
    while (i < n) {
      int eq = text.indexOf('=', i);
      int semi = text.indexOf(';', i);
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        if (semi < 0) {
          break;
        }
        i = semi + 1;
        continue;
      }
      String name = text.substring(i, eq).trim();
      int j = eq + 1;
      while (j < n && Character.isWhitespace(text.charAt(j))) {
        j++;
      }
      StringBuilder value = new StringBuilder();
      boolean quoted = j < n && (text.charAt(j) == '"' || text.charAt(j) == '\'');
      if (quoted) {
        char q = text.charAt(j++);
        while (j < n) {
          char c = text.charAt(j++);
          if (c == q) {
            if (j < n && text.charAt(j) == q) {
              value.append(q);
              j++;
            } else {
              break;
            }
          } else {
            value.append(c);
          }
        }
        int end = text.indexOf(';', j);
        i = end < 0 ? n : end + 1;
      } else {
        int end = text.indexOf(';', j);
        value.append(text, j, end < 0 ? n : end);
        i = end < 0 ? n : end + 1;
      }
      if (name.length() > 0) {
        settings.put(name, quoted ? value.toString() : value.toString().trim());
      }
    }
    return settings;
  }

  /**
   * The connection properties the request settings are read from, and the setting each one fills.
   * AuthScheme is left to DataSourceResolver, which stores KERBEROSDELEGATION as PROPRIETARY.
   */
  private static final String[][] REQUEST_SETTINGS = {
    { "User", "user" }, { "Password", "password" },
    { "Timeout", "timeout" }, { "Verbosity", "verbosity" }, { "Logfile", "logfile" },
    { "ProxyServer", "proxy_server" }, { "ProxyPort", "proxy_port" }, { "ProxyUser", "proxy_user" },
    { "ProxyPassword", "proxy_password" }, { "ProxyAuthScheme", "proxy_authscheme" },
    { "ProxyAutoDetect", "proxy_auto" }, { "ProxyExceptions", "proxy_exceptions" },
    { "ProxySSLType", "proxy_ssltype" }, { "FirewallServer", "firewall_server" },
    { "FirewallPort", "firewall_port" }, { "FirewallUser", "firewall_user" },
    { "FirewallPassword", "firewall_password" }, { "FirewallType", "firewall_type" },
    { "SSLServerCert", "sslcert" }, { "CustomUrlParams", "customurlparams" } };

  /**
   * Fills the request settings (credentials, timeout, logging, proxy, firewall, SSL) from the
   * connection properties of the repository, then the name=value pairs of its Other property.
   * A setting that already has a value is kept.
   */
  public static void prepare(ConnectionProperties props, MetadataSource repository) throws JsonException {
    for (String[] pair : REQUEST_SETTINGS) {
      String value = repository.getProperty(pair[0]);
      if (JsonUtil.isBlank(props.get(pair[1])) && !JsonUtil.isBlank(value)) {
        props.setValue(pair[1], value);
      }
    }
    addCustomHeaders(props, repository.getProperty("CustomHeaders"));
    Hashtable other = parseSettings(repository.getProperty("Other"));
    for (Object name : other.keySet()) {
      if (JsonUtil.isBlank(props.get((String) name))) {
        props.setValue((String) name, (String) other.get(name));
      }
    }
  }

  /**
   * CustomHeaders: one "Name: value" header a line; each becomes a header:name / header:value pair
   * of the request settings, unless the settings already carry headers.
   */
  private static void addCustomHeaders(ConnectionProperties props, String headers) throws JsonException {
    if (JsonUtil.isBlank(headers) || props.count("header:name") > 0) {
      return;
    }
    for (String line : headers.split("\r?\n")) {
      int colon = line.indexOf(':');
      if (colon > 0) {
        props.addValue("header:name", line.substring(0, colon).trim());
        props.addValue("header:value", line.substring(colon + 1).trim());
      }
    }
  }
}
