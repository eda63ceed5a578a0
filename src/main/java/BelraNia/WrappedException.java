package BelraNia;

/**
 * Carries a provider exception through code that cannot declare it; the message is the cause's.
 */
public class WrappedException extends RuntimeException {

  public WrappedException(Throwable cause) {
    super(JsonUtil.getMessage(cause), cause);
  }
}
