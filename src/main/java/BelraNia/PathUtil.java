package BelraNia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths written in settings: %NAME% stands for the environment variable NAME (%APPDATA% for the
 * per-user application data folder, also where the variable is not set).
 */
public final class PathUtil {
  private static final Pattern VARIABLE = Pattern.compile("%([A-Za-z_][A-Za-z0-9_]*)%");

  private PathUtil() {
  }

  /** The path with each %NAME% replaced by its value; unknown names stay as written. */
  public static String expand(String path) {
    if (path == null || path.indexOf('%') < 0) {
      return path;
    }
    Matcher m = VARIABLE.matcher(path);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String name = m.group(1);
      String value = name.equalsIgnoreCase("APPDATA") ? Environment.getAppDataPath() : System.getenv(name);
      m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group(0) : value));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
