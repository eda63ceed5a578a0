package BelraNia;

/**
 * Checks of the engine's own use: a failed check is a programming error, raised unchecked with its
 * message.
 */
final class Asserts {
  private Asserts() {
  }

  static void check(boolean condition, String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }
}
