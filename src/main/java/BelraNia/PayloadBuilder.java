package BelraNia;

import java.nio.charset.StandardCharsets;

/**
 * A growable text buffer for building request paths, queries and bodies.
 */
public class PayloadBuilder {

  private final StringBuilder text = new StringBuilder();

  /** Replaces the text; null empties it. */
  public void set(String value) {
    this.text.setLength(0);
    if (value != null) {
      this.text.append(value);
    }
  }

  public String getText() {
    return this.text.toString();
  }

  public void append(String value) {
    if (value != null) {
      this.text.append(value);
    }
  }

  public void appendChar(char c) {
    this.text.append(c);
  }

  /**
   * Appends the value percent-encoded as UTF-8, as a URL path: letters, digits, '-', '.', '_', '~'
   * and '/' stay as they are.
   */
  public void appendEncoded(String value) {
    if (value == null) {
      return;
    }
    for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
      int c = b & 0xff;
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == '-' || c == '.' || c == '_' || c == '~' || c == '/') {
        this.text.append((char) c);
      } else {
        this.text.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
            .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
      }
    }
  }

  /** Whether the text equals the value (null counts as ""). */
  public boolean textEquals(String value) {
    return getText().equals(value == null ? "" : value);
  }

  public int length() {
    return this.text.length();
  }

  /** Empties the text. */
  public void clear() {
    this.text.setLength(0);
  }

  /** A new buffer holding the same text; later changes to either do not reach the other. */
  public PayloadBuilder copy() {
    PayloadBuilder c = new PayloadBuilder();
    c.append(getText());
    return c;
  }
}
