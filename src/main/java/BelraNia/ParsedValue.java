package BelraNia;

/**
 * The result of one command of a session: execute sends it to the client. The result count is
 * logged when it is 0 or more; -1 means there is nothing to report.
 */
abstract class ParsedValue {
  public abstract void execute();

  public int getResultCount() {
    return -1;
  }
}
