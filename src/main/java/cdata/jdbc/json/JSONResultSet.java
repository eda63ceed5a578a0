package cdata.jdbc.json;

import BelraNia.ResultSetWrapper;
import BelraNia.ConnectionImpl;
import BelraNia.ResultSetImpl;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data returned by queries in JSON must be retrieved using a result set.
 */
public class JSONResultSet
    extends ResultSetImpl
    implements ResultSet {
  /**
   * Package-private, so only code in this package, such as the factory, can create it.
   */
  JSONResultSet(ResultSetWrapper results, ConnectionImpl connection) throws SQLException {
    super(results, connection);
  }
}
