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

  /**
   * Replaces the content with the bytes, one char each (ISO-8859-1), so binary content such as
   * key components comes back unchanged from getBytes; null empties it.
   */
  public void setBytes(byte[] bytes) {
    set(bytes == null ? null : new String(bytes, StandardCharsets.ISO_8859_1));
  }

  /** The content as bytes, one byte a char (ISO-8859-1), the inverse of setBytes. */
  public byte[] getBytes() {
    return getText().getBytes(StandardCharsets.ISO_8859_1);
  }

  /** Appends the bytes, one char each, as setBytes stores them. */
  public void append(byte[] bytes) {
    if (bytes != null) {
      this.text.append(new String(bytes, StandardCharsets.ISO_8859_1));
    }
  }

  /** Drops leading and trailing whitespace. */
  public void trim() {
    set(getText().trim());
  }

  public boolean startsWith(String prefix) {
    return getText().startsWith(prefix);
  }

  public int indexOf(String value) {
    return this.text.indexOf(value);
  }

  /** The content as text (= getText). */
  public String getString() {
    return getText();
  }

  /** Replaces the content with the text (= set). */
  public void setString(String value) {
    set(value);
  }

  /** Replaces the content with the first count bytes. */
  public void assign(byte[] bytes, int count) {
    setBytes(java.util.Arrays.copyOf(bytes, count));
  }

  /** Appends the first count bytes. */
  public void append(byte[] bytes, int count) {
    append(java.util.Arrays.copyOf(bytes, count));
  }

  /** Appends all the bytes (= append(byte[])). */
  public void appendAll(byte[] bytes) {
    append(bytes);
  }

  /** Appends count copies of the char. */
  public void appendFill(int count, char c) {
    for (int i = 0; i < count; i++) {
      appendChar(c);
    }
  }

  /** Drops the first count chars (bytes). */
  public void trimStart(int count) {
    this.text.delete(0, Math.min(count, this.text.length()));
  }
}
