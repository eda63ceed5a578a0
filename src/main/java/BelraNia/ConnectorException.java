package BelraNia;

/**
 * A JsonException raised by the transport side (files, requests, encodings). It carries no category.
 */
public class ConnectorException extends JsonException {

  public ConnectorException(String message) {
    super("", message);
  }

  public ConnectorException(Exception cause) {
    super("", JsonUtil.getMessage(cause), cause);
  }
}
