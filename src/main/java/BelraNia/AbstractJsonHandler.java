package BelraNia;

import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The base of the streaming JSON handlers: the error a callback caught (parser callbacks cannot
 * throw, so the first failure is kept and raised by checkError), the charset of the text, and the
 * conversion of JSONPath expressions ($.a.b, $.a[*], $['a.b'], $.a.*) into the slash paths the
 * handlers track (/json/a/b, /json/a, /json/a.b, /json/a/*).
 */
public abstract class AbstractJsonHandler {

  /** normalizePaths: the keys of the map are the paths. */
  public static final int PATHS_AS_KEYS = 0;
  /** normalizePaths: the values of the map are the paths. */
  public static final int PATHS_AS_VALUES = 1;

  protected Exception error = null;
  protected String charset = "";
  protected int pathFormat = PATHS_AS_KEYS;

  /** Raises the failure a callback caught, if any. */
  protected void checkError() throws ConnectionException {
    if (this.error == null) {
      return;
    }
    if (this.error instanceof ConnectionException) {
      throw (ConnectionException) this.error;
    }
    String message = this.error.getMessage() == null ? this.error.toString() : this.error.getMessage();
    throw new ConnectionException(getClass().getSimpleName(), message, this.error);
  }

  /**
   * Text read as single bytes (ISO-8859-1) is read again in the charset of the handler; with no
   * charset set the text is already decoded and stays as it is.
   */
  protected String encodeText(String text) throws Exception {
    if (JsonUtil.isNullOrEmpty(this.charset) || text == null) {
      return text;
    }
    return new String(text.getBytes(StandardCharsets.ISO_8859_1), this.charset);
  }

  /** The slash path of a JSONPath expression; slash paths are kept (without a trailing slash). */
  public String normalizePath(String path) {
    if (path == null) {
      return null;
    }
    path = path.trim();
    if (path.length() == 0) {
      return path;
    }
    if (path.startsWith("/")) {
      while (path.length() > 1 && path.endsWith("/")) {
        path = path.substring(0, path.length() - 1);
      }
      return path;
    }
    StringBuilder out = new StringBuilder("/json");
    int i = path.startsWith("$") ? 1 : 0;
    while (i < path.length()) {
      char c = path.charAt(i);
      if (c == '.') {
        i++;
        continue;
      }
      if (c == '[') {
        int close = path.indexOf(']', i);
        if (close < 0) {
          close = path.length();
        }
        String inner = path.substring(i + 1, close).trim();
        if (inner.length() >= 2 && (inner.charAt(0) == '\'' || inner.charAt(0) == '"')
            && inner.charAt(inner.length() - 1) == inner.charAt(0)) {
          out.append('/').append(inner, 1, inner.length() - 1);
        } else if (!inner.equals("*") && !JsonUtil.isDigit(inner)) {
          out.append('/').append(inner);
        }
        // [*] and [n] select the items of the array, which the array's own path reaches
        i = close + 1;
        continue;
      }
      int end = i;
      while (end < path.length() && path.charAt(end) != '.' && path.charAt(end) != '[') {
        end++;
      }
      out.append('/').append(path, i, end);
      i = end;
    }
    return out.toString();
  }

  /** A copy of the map with its paths (keys or values, by the format) normalized. */
  protected Hashtable normalizePaths(Hashtable map, int format) throws ConnectionException {
    if (map == null) {
      return null;
    }
    Hashtable result = new Hashtable();
    Enumeration keys = map.keys();
    while (keys.hasMoreElements()) {
      Object k = keys.nextElement();
      Object v = map.get(k);
      if (format == PATHS_AS_VALUES) {
        result.put(k, normalizePath(String.valueOf(v)));
      } else {
        String path = normalizePath(String.valueOf(k));
        result.put(path, v);
        // an indexed entry (path[i] named name.i, a column of FlattenArrays) is reached through the
        // array's path under the name without the index: the path tracker indexes the entries again
        int open = path.lastIndexOf('[');
        String index = open > 0 && path.endsWith("]") ? path.substring(open + 1, path.length() - 1) : "";
        String name = String.valueOf(v);
        if (JsonUtil.isDigit(index) && name.endsWith(index) && name.length() > index.length() + 1
            && !Character.isLetterOrDigit(name.charAt(name.length() - index.length() - 1)) && !result.containsKey(path.substring(0, open))) {
          result.put(path.substring(0, open), name.substring(0, name.length() - index.length() - 1));
        }
      }
    }
    return result;
  }

  /**
   * The slash path of a JSONPath or slash path, as normalizePath gives it, with '\\' and '/' inside
   * bracketed names written as the ~bs~ and ~fs~ markers the relational writer names them with.
   */
  public static String encodePath(String path) {
    if (path == null || path.trim().startsWith("/") || path.indexOf('[') < 0) {
      return PATH_FORM.normalizePath(path);
    }
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < path.length()) {
      int open = path.indexOf('[', i);
      if (open < 0) {
        sb.append(path, i, path.length());
        break;
      }
      int close = path.indexOf(']', open);
      if (close < 0) {
        close = path.length() - 1;
      }
      sb.append(path, i, open);
      sb.append(path.substring(open, close + 1).replace("\\", "~bs~").replace("/", "~fs~"));
      i = close + 1;
    }
    return PATH_FORM.normalizePath(sb.toString());
  }

  private static final AbstractJsonHandler PATH_FORM = new AbstractJsonHandler() {
  };
}
