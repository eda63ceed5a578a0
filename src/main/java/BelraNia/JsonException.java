package BelraNia;

/**
 * The provider's checked exception: a category (the component or operation that failed) and a message.
 */
public class JsonException extends Exception {

  private final String category;

  public JsonException(String category, String message) {
    super(message);
    this.category = category == null ? "" : category;
  }

  public JsonException(String category, String message, Throwable cause) {
    super(message, cause);
    this.category = category == null ? "" : category;
  }

  public String getCategory() {
    return this.category;
  }
}
