package BelraNia;

/**
 * A JsonException raised by the connection-side components (items, streams, provider operations).
 */
public class ConnectionException extends JsonException {

  public ConnectionException(String category, String message) {
    super(category, message);
  }

  public ConnectionException(String category, String message, Throwable cause) {
    super(category, message, cause);
  }
}
