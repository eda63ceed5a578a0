package BelraNia;

import java.io.PrintStream;

/**
 * A connection log printed to a stream: the lines whose level is within the verbosity, each
 * with its category (the connection id) in brackets.
 */
class ConsoleLog implements ConnectionLog {
  private final PrintStream out;
  private final int verbosity;

  public ConsoleLog(PrintStream out, int verbosity) {
    this.out = out;
    this.verbosity = verbosity;
  }

  public void log(int level, String category, String message) {
    if (level <= verbosity) {
      out.println(JsonUtil.isNullOrEmpty(category) ? message : "[" + category + "] " + message);
    }
  }

  public void logBytes(int level, String category, String message, byte[] bytes) {
    if (level <= verbosity) {
      log(level, category, message + " " + FileLogger.formatBytes(bytes));
    }
  }
}
