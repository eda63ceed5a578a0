package BelraNia;

import java.sql.SQLException;

/**
 * The SQLException the JDBC driver reports a failed connect or property lookup with; it carries
 * only the message of the failure it stands for.
 */
public class DriverException extends SQLException {
  public DriverException(String message) {
    super(message);
  }
}
