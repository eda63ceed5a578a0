package BelraNia;

/**
 * The log of a connection with a Logfile (or an event listener): lines within the verbosity go to
 * the LoggerFactory writer registered for the path, which keeps its prefix, its maximum file size
 * and its event listener. Each line carries its category (the connection id) in brackets.
 */
public class ConnectionFileLog implements ConnectionLog {
  private final String path;
  private final int verbosity;

  public ConnectionFileLog(String path, int verbosity) {
    this.path = path;
    this.verbosity = verbosity;
  }

  @Override
  public void log(int level, String category, String message) {
    if (level <= this.verbosity) {
      String line = JsonUtil.isNullOrEmpty(category) ? message : "[" + category + "] " + message;
      LoggerFactory.getLogger(this.path, this.verbosity, null).write(level, line, null, false);
    }
  }

  @Override
  public void logBytes(int level, String category, String message, byte[] bytes) {
    if (level <= this.verbosity) {
      log(level, category, (JsonUtil.isNullOrEmpty(message) ? "" : message + " ") + FileLogger.formatBytes(bytes));
    }
  }

  /** Closes the log file; a later line opens it again. */
  public void close() {
    LoggerFactory.getLogger(this.path, this.verbosity, null).close();
  }
}
