package BelraNia;

/**
 * Base of the log callbacks handed to a component: it keeps the component that owns it and the
 * callback of the child it forwards for, and receives the component's log lines and its transfer
 * direction notices.
 */
abstract class LogCallback {

  protected Object owner;

  protected Object childCallback;

  public LogCallback(Object owner, Object childCallback) {
    this.owner = owner;
    this.childCallback = childCallback;
  }

  /** A log line of the given level, under the component's category. */
  public abstract void logWithCategory(int logLevel, String msg, String category);

  /** A notice that data now flows in the given direction (0 out, 1 in). */
  public abstract void logDirection(int direction, String description);
}
