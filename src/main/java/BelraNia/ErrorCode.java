package BelraNia;

/**
 * A MySQL error: its number, SQL state and message.
 */
class ErrorCode {
  public static final ErrorCode GENERAL = new ErrorCode(1105, "HY000", "Unknown error");
  public static final ErrorCode GENERAL_ERROR = GENERAL;
  public static final ErrorCode UNKNOWN_DATABASE = new ErrorCode(1049, "42000", "Unknown database");
  public static final ErrorCode ACCESS_DENIED = new ErrorCode(1045, "28000", "Access denied");

  public final int code;
  public final String sqlState;
  public final String message;

  public ErrorCode(int code, String sqlState, String message) {
    this.code = code;
    this.sqlState = sqlState;
    this.message = message;
  }

  /** The same error number and state with another message. */
  public ErrorCode withMessage(String message) {
    return new ErrorCode(code, sqlState, message);
  }
}
