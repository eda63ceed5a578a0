package BelraNia;

import java.sql.SQLException;

/**
 * The SQLException the JDBC layer raises: the message of the failure and, where there is one, the
 * failure it stands for.
 */
public class JdbcException extends SQLException {
  public JdbcException(String message) {
    super(message);
  }

  public JdbcException(String message, Throwable cause) {
    super(message, cause);
  }

  /** The failure as a JdbcException: a SQLException stays as it is, others carry their formatted message. */
  public static SQLException from(Throwable e) {
    if (e instanceof SQLException) {
      return (SQLException) e;
    }
    return new JdbcException(ExceptionFormatter.format(e), e);
  }
}
