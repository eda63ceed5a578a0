package BelraNia;

/**
 * A failure of the cache database.
 */
public class CacheException extends JsonException {

  public CacheException(String message) {
    super("CacheException", message);
  }
}
