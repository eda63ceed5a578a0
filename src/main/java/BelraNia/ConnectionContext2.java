package BelraNia;

/**
 * A connection that writes to its log: the message is logged at the given verbosity level
 * (0 errors ... 5 everything).
 */
public interface ConnectionContext2 {

  void log(String message, int verbosity);
}
