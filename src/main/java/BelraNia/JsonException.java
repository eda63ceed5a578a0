package BelraNia;

/**
 * The provider's checked exception. Callers name the category (the component or operation that
 * failed) with the message; nothing reads the category, so only the message is kept.
 */
public class JsonException extends Exception {

  public JsonException(String category, String message) {
    super(message);
  }

  public JsonException(String category, String message, Throwable cause) {
    super(message, cause);
  }
}
