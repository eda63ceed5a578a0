/*
 * Supplies the JSON driver's callable statement type. CallableStatementImpl does all the
 * execution, and the constructor passes the SQL, the connection and the result set options through
 * unchanged.
 */
package cdata.jdbc.json;

import BelraNia.CallableStatementImpl;
import BelraNia.ConnectionImpl;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * An object for executing stored procedures.
 */
public class JSONCallableStatement
    extends CallableStatementImpl
    implements CallableStatement {
  public JSONCallableStatement(String sql, ConnectionImpl connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
}
