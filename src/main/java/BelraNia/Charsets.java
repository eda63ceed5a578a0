package BelraNia;

/**
 * Character sets of the MySQL protocol, by their MySQL names.
 */
final class Charsets {
  private Charsets() {
  }

  /**
   * The character set used when the client names none.
   */
  public static final String DEFAULT = "utf8";
}
