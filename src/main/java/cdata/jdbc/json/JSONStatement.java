/*
 * Supplies the JSON driver's plain statement type. StatementImpl does all the execution, using the
 * connection and result set options.
 */
package cdata.jdbc.json;

import BelraNia.ConnectionImpl;
import BelraNia.StatementImpl;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Executes a statement
 */
public class JSONStatement
    extends StatementImpl
    implements Statement {
  public JSONStatement(ConnectionImpl connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    super(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
}
