package BelraNia;

/**
 * A page of a query could not be read: the call of the page's script failed.
 */
public class QueryException extends JsonException {
  public QueryException(String message, Throwable cause) {
    super("Query", message, cause);
  }
}
