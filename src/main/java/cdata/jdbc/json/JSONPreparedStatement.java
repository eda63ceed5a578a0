/*
 * Supplies the JSON driver's prepared statement type. PreparedStatementImpl does all the work, and
 * the constructor passes the SQL, the connection and the result set options through unchanged.
 */
package cdata.jdbc.json;

import BelraNia.PreparedStatementImpl;
import BelraNia.ConnectionImpl;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Executes a pre-compiled prepared statement.
 */
public class JSONPreparedStatement
    extends PreparedStatementImpl
    implements PreparedStatement {
  public JSONPreparedStatement(String sql, ConnectionImpl connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
}
