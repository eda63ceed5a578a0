package BelraNia;

/**
 * Makes the provider's exceptions from a category and a message pattern with {0}, {1} ... arguments.
 */
public final class ExceptionFactory {

  private ExceptionFactory() {
  }

  /** A JsonException of the category whose message is the pattern filled with the arguments. */
  public static JsonException create(String category, String pattern, Object... args) {
    return new JsonException(category, Messages.format(pattern, args));
  }
  /** The message pattern filled with the arguments. */
  public static String format(String pattern, Object[] args) {
    return Messages.format(pattern, args);
  }

  /** The message in the current language (Messages.get). */
  public static String translate(String message) {
    return Messages.get(message);
  }
}
