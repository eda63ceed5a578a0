package BelraNia;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;
import java.util.Vector;

/**
 * String and value utilities of the provider. One member per role; callers that used another name
 * for the same role are pointed here (StringUtil.X is JsonUtil.X):
 * isEmpty -> isNullOrEmpty; sameText, equalsText, textEquals, isEqual -> equalsIgnoreCase;
 * ifNull, ifEmpty, defaultIfEmpty, getOrDefault, orDefault, coalesce(a, b) -> valueOrDefault;
 * nullToEmpty(x) -> valueOrDefault(x, ""); getBoolean -> toBoolean; parseInt(s, d), parseInteger -> toInt;
 * errorMessage, getErrorMessage, describe, messageOf, errorText, toErrorString -> getMessage;
 * nameOf, className, getName, getClassName -> nameOf; splitTokens(s, b, sep) -> split(s, b, sep);
 * toUpper -> toUpperCase; replaceAll(s, a, b) (literal) -> replace; trim -> trimValue;
 * fromInt, valueOf(int) -> intToString.
 */
public final class JsonUtil {

  private JsonUtil() {
  }

  /** True for null or "". */
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /** True for null, "" or only whitespace. */
  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  /** The value, or the default when the value is null or empty. */
  public static String valueOrDefault(String value, String def) {
    return isNullOrEmpty(value) ? def : value;
  }

  /** Case-insensitive comparison; two nulls are equal. */
  public static boolean equalsIgnoreCase(String a, String b) {
    if (a == null || b == null) {
      return a == b;
    }
    return a.equalsIgnoreCase(b);
  }

  /** Upper case in the invariant (English) locale; null stays null. */
  public static String toUpperCase(String s) {
    return s == null ? null : s.toUpperCase(Locale.ENGLISH);
  }

  /**
   * Reads a boolean setting: true/yes/on/1 and false/no/off/0 (any case); null or empty gives the
   * default, any other text the default too.
   */
  public static boolean toBoolean(String value, boolean def) {
    Boolean b = booleanOf(value);
    return b == null ? def : b.booleanValue();
  }

  /** Like toBoolean, but text that is not a boolean is an error. */
  public static boolean parseBoolean(String value, boolean def) throws JsonException {
    if (isBlank(value)) {
      return def;
    }
    Boolean b = booleanOf(value);
    if (b == null) {
      throw new JsonException("", "Invalid boolean value: '" + value + "'.");
    }
    return b.booleanValue();
  }

  private static Boolean booleanOf(String value) {
    if (value == null) {
      return null;
    }
    String v = value.trim().toLowerCase(Locale.ENGLISH);
    if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
      return Boolean.TRUE;
    }
    if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
      return Boolean.FALSE;
    }
    return null;
  }

  /** The integer value of the text, or the default when it is empty or not a number. */
  public static int toInt(String value, int def) {
    if (isBlank(value)) {
      return def;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /** The integer value of the text; 0 when it is empty or not a number. */
  public static int parseInt(String value) {
    return toInt(value, 0);
  }

  /** The long value of the text, or the default when it is empty or not a number. */
  public static long toLong(String value, long def) {
    if (isBlank(value)) {
      return def;
    }
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /** The message of an exception, its class name when it has none, and "" for null. */
  public static String getMessage(Throwable e) {
    if (e == null) {
      return "";
    }
    String msg = e.getMessage();
    if (isNullOrEmpty(msg)) {
      msg = e.getClass().getName();
    }
    return msg;
  }

  /** The simple class name of an object (the component name used in its errors). */
  public static String nameOf(Object o) {
    return o == null ? "" : o.getClass().getSimpleName();
  }

  /** Replaces {0}, {1} ... in the pattern by the arguments; other text stays as it is. */
  public static String format(String pattern, Object... args) {
    return Messages.format(pattern, args);
  }

  /** Replaces every occurrence of the literal text find by repl. */
  public static String replace(String s, String find, String repl) {
    if (s == null || isNullOrEmpty(find)) {
      return s;
    }
    return s.replace(find, repl == null ? "" : repl);
  }

  /** Splits at each occurrence of the literal separator; empty parts are kept; null gives none. */
  public static String[] split(String s, String sep) {
    return split(s, false, sep);
  }

  /**
   * Splits at each occurrence of the literal separator. With trim, every part is trimmed and empty
   * parts are dropped.
   */
  public static String[] split(String s, boolean trim, String sep) {
    ArrayList<String> parts = new ArrayList<String>();
    if (s == null) {
      return new String[0];
    }
    if (isNullOrEmpty(sep)) {
      parts.add(s);
    } else {
      int start = 0;
      while (true) {
        int pos = s.indexOf(sep, start);
        String part = pos < 0 ? s.substring(start) : s.substring(start, pos);
        if (trim) {
          part = part.trim();
          if (part.length() > 0) {
            parts.add(part);
          }
        } else {
          parts.add(part);
        }
        if (pos < 0) {
          break;
        }
        start = pos + sep.length();
      }
    }
    return parts.toArray(new String[parts.size()]);
  }

  /** The items of an array as a Vector. */
  public static Vector toVector(Object[] items) {
    Vector v = new Vector();
    if (items != null) {
      for (Object o : items) {
        v.add(o);
      }
    }
    return v;
  }

  /** Joins a directory and a name with the platform separator (either may carry its own). */
  public static String combinePath(String dir, String name) {
    if (isNullOrEmpty(dir)) {
      return name;
    }
    if (isNullOrEmpty(name)) {
      return dir;
    }
    if (new File(name).isAbsolute()) {
      return name;
    }
    char last = dir.charAt(dir.length() - 1);
    if (last == '/' || last == '\\') {
      return dir + name;
    }
    return dir + File.separator + name;
  }

  /** The bytes of the text in the named charset (UTF-8 when none is named). */
  public static byte[] getBytes(String s, String charset) throws ConnectorException {
    if (s == null) {
      return new byte[0];
    }
    try {
      return isNullOrEmpty(charset) ? s.getBytes(StandardCharsets.UTF_8) : s.getBytes(charset);
    } catch (UnsupportedEncodingException e) {
      throw new ConnectorException(e);
    }
  }

  /** The text of the bytes in the named charset (UTF-8 when none is named). */
  public static String decode(byte[] b, String charset) throws ConnectorException {
    if (b == null) {
      return "";
    }
    try {
      return isNullOrEmpty(charset) ? new String(b, StandardCharsets.UTF_8) : new String(b, charset);
    } catch (UnsupportedEncodingException e) {
      throw new ConnectorException(e);
    }
  }

  public static String base64Encode(byte[] b) {
    return b == null ? "" : Base64.getEncoder().encodeToString(b);
  }

  public static byte[] base64Decode(String s) {
    return s == null ? new byte[0] : Base64.getMimeDecoder().decode(s);
  }

  /** URL-encodes the text as UTF-8 form data. */
  public static String urlEncode(String s) throws ConnectorException {
    if (s == null) {
      return "";
    }
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new ConnectorException(e);
    }
  }

  /** Decodes URL-encoded UTF-8 text. */
  public static String urlDecode(String s) {
    if (s == null) {
      return "";
    }
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      return s;
    }
  }

  /** The platform line separator. */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /** The directory part of a path ("" when it has none). */
  public static String getDirectoryName(String path) {
    if (path == null) {
      return "";
    }
    int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return pos < 0 ? "" : path.substring(0, pos);
  }

  /** The file name of a path without its directory and extension. */
  public static String getFileNameWithoutExtension(String path) {
    if (path == null) {
      return "";
    }
    String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** The extension of a path with its dot ("" when it has none). */
  public static String getExtension(String path) {
    if (path == null) {
      return "";
    }
    String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot);
  }

  /** The UTF-8 bytes of the text. */
  public static byte[] toBytes(String s) {
    return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
  }

  /** The UTF-8 text of the bytes. */
  public static String bytesToString(byte[] b) {
    return b == null ? "" : new String(b, StandardCharsets.UTF_8);
  }

  /** The UTF-8 text of count bytes from offset. */
  public static String decodeRange(byte[] b, int offset, int count) {
    return b == null ? "" : new String(b, offset, count, StandardCharsets.UTF_8);
  }

  /** Base64 of the UTF-8 bytes of the text. */
  public static String base64EncodeText(String s) {
    return base64Encode(toBytes(s));
  }

  /** "True" or "False". */
  public static String booleanToString(boolean b) {
    return b ? "True" : "False";
  }

  public static String intToString(int i) {
    return Integer.toString(i);
  }

  /** True when the text is a whole number (an optional sign, then digits). */
  public static boolean isNumeric(String s) {
    if (isNullOrEmpty(s)) {
      return false;
    }
    int start = (s.charAt(0) == '-' || s.charAt(0) == '+') ? 1 : 0;
    if (start == s.length()) {
      return false;
    }
    for (int i = start; i < s.length(); i++) {
      if (!Character.isDigit(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /** Whether value contains part; null never does. */
  public static boolean contains(String value, String part, boolean ignoreCase) {
    if (value == null || part == null) {
      return false;
    }
    return ignoreCase ? value.toLowerCase(Locale.ENGLISH).contains(part.toLowerCase(Locale.ENGLISH))
        : value.contains(part);
  }

  public static boolean startsWith(String value, String prefix, boolean ignoreCase) {
    if (value == null || prefix == null) {
      return false;
    }
    return value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWith(String value, String suffix, boolean ignoreCase) {
    if (value == null || suffix == null) {
      return false;
    }
    return value.regionMatches(ignoreCase, value.length() - suffix.length(), suffix, 0, suffix.length());
  }

  /**
   * The regular expression of a SQL LIKE pattern: % is any text, _ one character, a backslash
   * escapes the next character; all else is literal.
   */
  public static String likeToRegex(String pattern) {
    StringBuilder sb = new StringBuilder();
    StringBuilder lit = new StringBuilder();
    for (int i = 0; pattern != null && i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '\\' && i + 1 < pattern.length()) {
        lit.append(pattern.charAt(++i));
      } else if (c == '%' || c == '_') {
        if (lit.length() > 0) {
          sb.append(java.util.regex.Pattern.quote(lit.toString()));
          lit.setLength(0);
        }
        sb.append(c == '%' ? ".*" : ".");
      } else {
        lit.append(c);
      }
    }
    if (lit.length() > 0) {
      sb.append(java.util.regex.Pattern.quote(lit.toString()));
    }
    return sb.toString();
  }

  /** Whether the value matches the SQL LIKE pattern, ignoring case. */
  public static boolean matchesLike(String pattern, String value) {
    if (pattern == null || value == null) {
      return false;
    }
    return java.util.regex.Pattern.compile(likeToRegex(pattern),
        java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(value).matches();
  }

  /**
   * Whether a metadata pattern has an unescaped % or _ wildcard. Without wildcards, clean (when
   * given) receives the pattern with its escapes removed. A null pattern matches every name, as a
   * wildcard does (SystemDriver's callers test "hasWildcards(p, null) && p != null").
   */
  public static boolean hasWildcards(String pattern, StringBuilder clean) {
    if (pattern == null) {
      return true;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '\\' && i + 1 < pattern.length()) {
        sb.append(pattern.charAt(++i));
      } else if (c == '%' || c == '_') {
        return true;
      } else {
        sb.append(c);
      }
    }
    if (clean != null) {
      clean.setLength(0);
      clean.append(sb);
    }
    return false;
  }

  /** The text trimmed; null stays null. */
  public static String trimValue(String s) {
    return s == null ? null : s.trim();
  }

  /** Replaces every match of the regular expression. */
  public static String replacePattern(String s, String regex, String repl) {
    return s == null ? null : s.replaceAll(regex, java.util.regex.Matcher.quoteReplacement(repl));
  }

  /** Replaces every occurrence of find, ignoring case, by repl. */
  public static String replaceIgnoreCase(String s, String find, String repl) {
    if (s == null || isNullOrEmpty(find)) {
      return s;
    }
    return s.replaceAll("(?i)" + java.util.regex.Pattern.quote(find), java.util.regex.Matcher.quoteReplacement(repl));
  }

  public static boolean isAbsolutePath(String path) {
    return path != null && (new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\"));
  }

  public static boolean pathExists(String path) {
    return path != null && new File(path).exists();
  }

  /** The file's last-modified time in milliseconds (0 when it does not exist). */
  public static long lastModified(String path) {
    return path == null ? 0 : new File(path).lastModified();
  }

  /** Deletes the file when it exists; reports whether it is gone. */
  public static boolean deleteFile(String path) {
    if (path == null) {
      return false;
    }
    File f = new File(path);
    return !f.exists() || f.delete();
  }

  /** Reads the rest of the stream and closes it. */
  public static byte[] readBytes(java.io.InputStream in) throws java.io.IOException {
    try {
      return in.readAllBytes();
    } finally {
      in.close();
    }
  }

  /** The UTF-8 text of the file. */
  public static String readFile(String path) throws java.io.IOException {
    return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
  }

  /** Writes the text to the file as UTF-8, replacing it. */
  public static void writeFile(String content, String path) throws java.io.IOException {
    java.nio.file.Files.write(new File(path).toPath(), toBytes(content));
  }

  /** The keys of a table. */
  public static java.util.Enumeration<String> keys(java.util.Map table) {
    return java.util.Collections.enumeration(new ArrayList<String>(table.keySet()));
  }

  /** A sorted copy of the names (ordinal order). */
  public static String[] sort(String[] names) {
    if (names == null) {
      return null;
    }
    String[] copy = names.clone();
    java.util.Arrays.sort(copy);
    return copy;
  }

  /** True when the text is not empty and all digits. */
  public static boolean isDigit(String s) {
    if (isNullOrEmpty(s)) {
      return false;
    }
    for (int i = 0; i < s.length(); i++) {
      if (!Character.isDigit(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /** True for a URL of another scheme than file:// (http://, ftp://, s3:// ...). */
  public static boolean isRemotePath(String path) {
    if (path == null) {
      return false;
    }
    int pos = path.indexOf("://");
    return pos > 1 && !path.regionMatches(true, 0, "file://", 0, 7);
  }

  /** The local path of a file:// URL, with %-escapes decoded. */
  public static String fileUrlToPath(String url) {
    if (url == null || !url.regionMatches(true, 0, "file://", 0, 7)) {
      return url;
    }
    String path = url.substring(7);
    if (path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':') {
      path = path.substring(1);
    }
    try {
      return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      return path;
    }
  }

  /** The text of a JSON string as written, its escapes (\n, \", \\u00e9 ...) resolved. */
  public static String normalizeText(String s) {
    if (s == null || s.indexOf('\\') < 0) {
      return s;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 >= s.length()) {
        sb.append(c);
        continue;
      }
      char e = s.charAt(++i);
      switch (e) {
        case 'n': sb.append('\n'); break;
        case 't': sb.append('\t'); break;
        case 'r': sb.append('\r'); break;
        case 'b': sb.append('\b'); break;
        case 'f': sb.append('\f'); break;
        case 'u':
          if (i + 4 < s.length()) {
            try {
              sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
              i += 4;
              break;
            } catch (NumberFormatException ex) {
              // not a code: kept as written
            }
          }
          sb.append('\\').append(e);
          break;
        default: sb.append(e);
      }
    }
    return sb.toString();
  }

  /**
   * Whether an HTTP error event leaves the status of the response in place; set by the
   * "keepStatusOnError" system property.
   */
  public static boolean keepStatusOnError() {
    return Boolean.getBoolean("keepStatusOnError");
  }

  /**
   * Masks the values of the named sensitive parameters in a log message: URL query or form pairs
   * (name=value) and header lines (name: value); with attempt, also JSON members and XML elements
   * of that name in a body.
   */
  public static String redact(java.util.List params, String message, String contentType, boolean attempt) {
    if (message == null || params == null) {
      return message;
    }
    String mask = "**********";
    for (Object o : params) {
      String p = java.util.regex.Pattern.quote(String.valueOf(o));
      message = message.replaceAll("(?i)([?&]|^)(" + p + ")=[^&\\s]*", "$1$2=" + mask);
      message = message.replaceAll("(?im)^(" + p + "):[^\\r\\n]*", "$1: " + mask);
      if (attempt) {
        message = message.replaceAll("(?i)(\"" + p + "\"\\s*:\\s*)\"(?:[^\"\\\\]|\\\\.)*\"", "$1\"" + mask + "\"");
        message = message.replaceAll("(?is)(<(?:\\w+:)?" + p + "(?:\\s[^>]*)?>)[^<]*(</)", "$1" + mask + "$2");
      }
    }
    return message;
  }

  /** Checks that the text is a well-formed absolute URL; a malformed one is an error naming it. */
  public static void checkUrl(String url) throws ConnectorException {
    try {
      new java.net.URL(url).toURI();
    } catch (java.net.MalformedURLException | java.net.URISyntaxException e) {
      throw new ConnectorException("Invalid URL: " + url + " (" + e.getMessage() + ")");
    }
  }

  /** The file system an operation of the context reads local files from. */
  public static LocalFileSystem getFileSystem(JsonContext context) {
    return new LocalFileSystem();
  }

  /** Like toInt, but text that is not a number is an error (callers catch it and warn). */
  public static int parseInt(String value, int def) throws JsonException {
    if (isBlank(value)) {
      return def;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new JsonException("", "Invalid integer value: '" + value + "'.");
    }
  }

  /** The key of a connection property as the property table stores it: lower case; null is "". */
  public static String normalizeKey(String key) {
    return key == null ? "" : key.toLowerCase();
  }

  /** The text with its backslash escapes removed: "a\\_b" gives "a_b". */
  public static String unescape(String s) {
    if (s == null || s.indexOf('\\') < 0) {
      return s;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length()) {
        c = s.charAt(++i);
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /** The value for a log: "********" when the key is one of the sensitive names (any case). */
  public static String maskValue(String key, String value, String[] sensitive) {
    if (sensitive != null && !isNullOrEmpty(value)) {
      for (String name : sensitive) {
        if (equalsIgnoreCase(name, key)) {
          return "********";
        }
      }
    }
    return value;
  }

  /**
   * A connection string for a log: the values of password-like settings (password, pwd, and names
   * ending in password, secret or token) become "********"; with maskAll every value does.
   */
  public static String maskConnectionString(String connectionString, boolean maskAll) {
    if (isNullOrEmpty(connectionString)) {
      return connectionString;
    }
    StringBuilder sb = new StringBuilder();
    for (String pair : split(connectionString, ";")) {
      if (sb.length() > 0) {
        sb.append(';');
      }
      int eq = pair.indexOf('=');
      if (eq < 0) {
        sb.append(pair);
        continue;
      }
      String name = pair.substring(0, eq).trim().toLowerCase();
      boolean secret = maskAll || name.equals("pwd") || name.endsWith("password") || name.endsWith("secret")
          || name.endsWith("token");
      sb.append(pair.substring(0, eq + 1)).append(secret ? "********" : pair.substring(eq + 1));
    }
    return sb.toString();
  }

  /**
   * The folder a location set for the connection names, where files of the provider such as the
   * cache go: the location itself when it is an existing folder, else the folder of the file it
   * names; "" for no location, a remote location or a relative one.
   */
  public static String getGlobalLocation(String location) {
    if (isNullOrEmpty(location) || isRemotePath(location)) {
      return "";
    }
    File f = new File(location.regionMatches(true, 0, "file://", 0, 7) ? fileUrlToPath(location) : location);
    if (!f.isAbsolute()) {
      return "";
    }
    return f.isDirectory() ? f.getPath() : (f.getParent() == null ? "" : f.getParent());
  }

  /**
   * Takes the lock file of a path (path + ".lock", in folder when one is given) by creating it;
   * returns the lock file's path, or "" when another holder has it. The holder deletes it to let go.
   */
  public static String tryLock(String folder, String path) throws java.io.IOException {
    java.io.File target = new java.io.File(path);
    java.io.File lock = folder == null ? new java.io.File(path + ".lock") : new java.io.File(folder, target.getName() + ".lock");
    java.io.File parent = lock.getAbsoluteFile().getParentFile();
    if (parent != null && !parent.exists()) {
      parent.mkdirs();
    }
    return lock.createNewFile() ? lock.getPath() : "";
  }

  /**
   * Waits up to millis on the monitor of lock (a notify ends it early). An interrupt ends the wait:
   * it is raised when interruptible, else the thread keeps its interrupt flag.
   */
  public static void sleep(Object lock, long millis, boolean interruptible) throws InterruptedException {
    synchronized (lock) {
      try {
        lock.wait(millis);
      } catch (InterruptedException e) {
        if (interruptible) {
          throw e;
        }
        Thread.currentThread().interrupt();
      }
    }
  }

  /** The value, or "" for null. */
  public static String nullToEmpty(String value) {
    return value == null ? "" : value;
  }

  /** split at a single separator character. */
  public static String[] split(String s, char sep) {
    return split(s, String.valueOf(sep));
  }

  /** A name trimmed and lower-cased, null for an empty one (NameUtil2.normalizeName). */
  public static String normalize(String name) {
    return NameUtil2.normalizeName(name);
  }
}
