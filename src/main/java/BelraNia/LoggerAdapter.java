package BelraNia;

/**
 * A connection logger that hands its lines to a trace listener. Lines above the verbosity are
 * dropped; a category is put in brackets before the message.
 */
public class LoggerAdapter implements ConnectionLog {

  private final TraceListener listener;
  private final int verbosity;

  public LoggerAdapter(TraceListener listener, int verbosity) {
    this.listener = listener;
    this.verbosity = verbosity;
  }

  @Override
  public void log(int level, String category, String message) {
    if (level <= this.verbosity) {
      this.listener.logTrace(level, JsonUtil.isNullOrEmpty(category) ? message : "[" + category + "] " + message);
    }
  }

  @Override
  public void logBytes(int level, String category, String message, byte[] bytes) {
    if (level <= this.verbosity) {
      log(level, category, (JsonUtil.isNullOrEmpty(message) ? "" : message + " ") + FileLogger.formatBytes(bytes));
    }
  }
}
