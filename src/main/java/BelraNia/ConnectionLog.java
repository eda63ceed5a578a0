package BelraNia;

/**
 * A connection's logger. Levels count up with detail: a line is kept when its level is within the
 * logger's verbosity.
 */
public interface ConnectionLog {

  void log(int level, String category, String message);

  void logBytes(int level, String category, String message, byte[] bytes);

  /** Logs the pattern with {0}, {1} ... replaced by the arguments. */
  default void log(int level, String category, String pattern, String[] args) {
    log(level, category, JsonUtil.format(pattern, (Object[]) args));
  }

  /** The same as log: the remoting sessions write their lines under the connection id. */
  default void write(int level, String connectionId, String message) {
    log(level, connectionId, message);
  }
}
