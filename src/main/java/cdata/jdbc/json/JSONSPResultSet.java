package cdata.jdbc.json;

import BelraNia.ResultSetWrapper;
import BelraNia.ConnectionImpl;
import BelraNia.SPResultSetImpl;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Individual results from a set of results for a Stored Procedure.
 */
public class JSONSPResultSet
    extends SPResultSetImpl
    implements ResultSet {
  /**
   * Package-private, so only code in this package, such as the factory, can create it.
   */
  JSONSPResultSet(ResultSetWrapper results, ConnectionImpl connection) throws SQLException {
    super(results, connection);
  }
}
