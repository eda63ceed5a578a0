package BelraNia;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Builds the JDBC objects of a connection, so a driver can hand out its own subclasses of the
 * *Impl classes.
 */
public interface JDBCClassFactory {
  Statement createStatement(ConnectionImpl connection, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException;

  PreparedStatement createPreparedStatement(String sql, ConnectionImpl connection, int resultSetType,
      int resultSetConcurrency, int resultSetHoldability) throws SQLException;

  CallableStatement createCallableStatement(String sql, ConnectionImpl connection, int resultSetType,
      int resultSetConcurrency, int resultSetHoldability) throws SQLException;

  ResultSet createResultSet(ResultSetWrapper results, ConnectionImpl connection) throws SQLException;

  /** The result set of a stored procedure call, which also gives the output parameters. */
  ResultSet createSPResultSet(ResultSetWrapper results, ConnectionImpl connection) throws SQLException;

  DatabaseMetaData createDatabaseMetaData(ConnectionImpl connection) throws SQLException;

  ResultSetMetaData createResultSetMetaData(ConnectionImpl connection, TableInfo[] schema, FromClause from)
      throws SQLException;

  ParameterMetaData createPreparedParameterMetaData(List<TypedValue2> paramMetaData, ContinuationToken parsedInfo)
      throws SQLException;

  ParameterMetaData createCallableParameterMetaData(ProcedureColumnList metaData) throws SQLException;
}
