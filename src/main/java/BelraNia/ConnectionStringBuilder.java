/*
 * Builds a semicolon-separated key=value connection string: addPair appends a pair to the shared
 * buffer, build returns the text so far, and reset starts over with an empty one.
 */
package BelraNia;

import java.util.regex.Pattern;

public class ConnectionStringBuilder {
  private static Pattern safeValuePattern = Pattern.compile("^[^\"'=;\\s\\p{Cc}]*$");
  private StringBuilder buffer = new StringBuilder();

  public void addPair(String key, String value) {
    appendPair(buffer, key, value);
  }

  public String build() {
    return buffer.toString();
  }

  public void reset() {
    buffer = new StringBuilder();
  }

  private static void appendPair(StringBuilder buffer, String key, String value) {
    if (key == null) {
      return;
    }
    if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != ';') {
      buffer.append(";");
    }
    buffer.append(key.replaceAll("=", "=="));
    buffer.append("=");
    if (value != null) {
      // Anchored check for values with no quotes, '=', ';', whitespace or control characters;
      // these are written bare, and an empty value is written as ''. A value like a b fails on the
      // space and becomes "a b".
      if (safeValuePattern.matcher(value).find()) {
        buffer.append(value.equals("") ? "''" : value);
      } else if ((value.indexOf('"') > -1) && (value.indexOf('\'') == -1)) {
        buffer.append('\'');
        buffer.append(value);
        buffer.append('\'');
      } else {
        buffer.append('"');
        buffer.append(value.replaceAll("\"", "\"\""));
        buffer.append('"');
      }
    }
  } 
}
