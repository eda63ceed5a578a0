package BelraNia;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;

/**
 * Turns an exception into the message text the provider reports and logs.
 */
public final class ExceptionFormatter {

  private ExceptionFormatter() {
  }

  /**
   * The message of the exception. Wrappers that only carry another exception (reflection and
   * future wrappers, or any exception without a message of its own) give their cause's message; an
   * exception without any message gives its class name.
   */
  public static String format(Throwable e) {
    if (e == null) {
      return "";
    }
    Throwable t = e;
    while ((t instanceof InvocationTargetException || t instanceof ExecutionException
        || JsonUtil.isNullOrEmpty(t.getMessage())) && t.getCause() != null && t.getCause() != t) {
      t = t.getCause();
    }
    return JsonUtil.getMessage(t);
  }
}
