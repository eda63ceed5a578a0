package BelraNia;

import java.util.Locale;

/**
 * Reads the pairs of a connection string in the form ConnectionStringBuilder writes: pairs split by
 * ';', a doubled '=' in a name standing for one '=', values plain or quoted in '...' or "..." with
 * the quote doubled inside. Names are trimmed and lower-cased; a pair with nothing after '=' has
 * the value "" and a name without '=' has the value null.
 */
public class ConnectionStringParser {
  private final String text;
  private int pos;

  public ConnectionStringParser(String connectionString) {
    this.text = connectionString == null ? "" : connectionString;
  }

  /** The next pair, or null at the end. Throws on a quoted value that is not closed. */
  public ConnectionStringPair next() throws JsonException {
    while (pos < text.length() && (text.charAt(pos) == ';' || Character.isWhitespace(text.charAt(pos)))) {
      pos++;
    }
    if (pos >= text.length()) {
      return null;
    }
    StringBuilder name = new StringBuilder();
    boolean hasValue = false;
    while (pos < text.length()) {
      char c = text.charAt(pos);
      if (c == '=') {
        if (pos + 1 < text.length() && text.charAt(pos + 1) == '=') {
          name.append('=');
          pos += 2;
          continue;
        }
        pos++;
        hasValue = true;
        break;
      }
      if (c == ';') {
        break;
      }
      name.append(c);
      pos++;
    }
    String key = name.toString().trim().toLowerCase(Locale.ENGLISH);
    if (!hasValue) {
      return new ConnectionStringPair(key, null);
    }
    while (pos < text.length() && text.charAt(pos) == ' ') {
      pos++;
    }
    StringBuilder value = new StringBuilder();
    if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) {
      char quote = text.charAt(pos++);
      boolean closed = false;
      while (pos < text.length()) {
        char c = text.charAt(pos++);
        if (c == quote) {
          if (pos < text.length() && text.charAt(pos) == quote) {
            value.append(quote);
            pos++;
            continue;
          }
          closed = true;
          break;
        }
        value.append(c);
      }
      if (!closed) {
        throw new JsonException("ConnectionString", "The value of [" + key + "] has no closing quote.");
      }
      while (pos < text.length() && text.charAt(pos) != ';') {
        pos++;
      }
      return new ConnectionStringPair(key, value.toString());
    }
    while (pos < text.length() && text.charAt(pos) != ';') {
      value.append(text.charAt(pos++));
    }
    return new ConnectionStringPair(key, value.toString().trim());
  }
}
