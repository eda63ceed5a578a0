package BelraNia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A MySQL character set as the client names it by id in its handshake: its MySQL name, the Java
 * charset that encodes it, and the width of its string terminator (read mode).
 */
final class CharsetInfo {
  /** The Java charset of the server's default, utf8. */
  public static final Charset DEFAULT = StandardCharsets.UTF_8;

  private static final CharsetInfo[] KNOWN = {
    new CharsetInfo(8, "latin1", Charset.forName("windows-1252"), 1),
    new CharsetInfo(11, "ascii", StandardCharsets.US_ASCII, 1),
    new CharsetInfo(33, Charsets.DEFAULT, StandardCharsets.UTF_8, 1),
    new CharsetInfo(35, "ucs2", StandardCharsets.UTF_16BE, 2),
    new CharsetInfo(45, "utf8mb4", StandardCharsets.UTF_8, 1),
    new CharsetInfo(46, "utf8mb4", StandardCharsets.UTF_8, 1),
    new CharsetInfo(47, "latin1", Charset.forName("windows-1252"), 1),
    new CharsetInfo(48, "latin1", Charset.forName("windows-1252"), 1),
    new CharsetInfo(54, "utf16", StandardCharsets.UTF_16BE, 2),
    new CharsetInfo(63, "binary", StandardCharsets.ISO_8859_1, 1),
    new CharsetInfo(83, Charsets.DEFAULT, StandardCharsets.UTF_8, 1),
    new CharsetInfo(192, Charsets.DEFAULT, StandardCharsets.UTF_8, 1),
    new CharsetInfo(224, "utf8mb4", StandardCharsets.UTF_8, 1),
    new CharsetInfo(255, "utf8mb4", StandardCharsets.UTF_8, 1),
  };

  private final int id;
  private final String name;
  private final Charset encoding;
  private final int readMode;

  private CharsetInfo(int id, String name, Charset encoding, int readMode) {
    this.id = id;
    this.name = name;
    this.encoding = encoding;
    this.readMode = readMode;
  }

  /** The character set of a collation id, or null when the server does not know it. */
  public static CharsetInfo forId(int id) {
    for (CharsetInfo info : KNOWN) {
      if (info.id == id) {
        return info;
      }
    }
    return null;
  }

  /** The Java charset of a MySQL character set name, or DEFAULT when it is unknown. */
  public static Charset encodingOf(String name) {
    for (CharsetInfo info : KNOWN) {
      if (info.name.equalsIgnoreCase(name)) {
        return info.encoding;
      }
    }
    return DEFAULT;
  }

  public String getName() {
    return name;
  }

  public Charset getEncoding() {
    return encoding;
  }

  /** The number of zero bytes that end a string in this character set. */
  public int getReadMode() {
    return readMode;
  }
}
