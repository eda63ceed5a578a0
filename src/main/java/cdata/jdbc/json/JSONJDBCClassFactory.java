/*
 * Maps each JDBC object that the shared implementation asks for to its JSON-specific subclass.
 * Generic connection code can then build JSON statements, result sets and metadata without naming
 * those classes. Each method creates a new object on every call and passes its arguments through
 * unchanged.
 */
package cdata.jdbc.json;

import BelraNia.ContinuationToken;
import BelraNia.FromClause;
import BelraNia.ProcedureColumnList;
import BelraNia.ResultSetWrapper;
import BelraNia.TableInfo;
import BelraNia.TypedValue2;
import BelraNia.ConnectionImpl;
import BelraNia.JDBCClassFactory;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class JSONJDBCClassFactory implements JDBCClassFactory {
	public JSONJDBCClassFactory() {

	}

	@Override
	public Statement createStatement(ConnectionImpl connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return new JSONStatement(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement createPreparedStatement(String sql, ConnectionImpl connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return new JSONPreparedStatement(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public ResultSet createResultSet(final ResultSetWrapper results, final ConnectionImpl connection) throws SQLException {
		// Ordinary query results become JSONResultSet, while stored procedure results take the
		// separate method below.
		return new JSONResultSet(results, connection);
	}

	@Override
	public ResultSet createSPResultSet(final ResultSetWrapper results, final ConnectionImpl connection) throws SQLException {
		// Used for each individual result returned by a stored procedure call.
		return new JSONSPResultSet(results, connection);
	}

	@Override
	public CallableStatement createCallableStatement(String sql, ConnectionImpl connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return new JSONCallableStatement(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public DatabaseMetaData createDatabaseMetaData(ConnectionImpl connection) throws SQLException {
		// The metadata returned here reports the fixed JSON product name and version strings.
		return new JSONDatabaseMetaData(connection);
	}

	@Override
	public ResultSetMetaData createResultSetMetaData(ConnectionImpl connection, TableInfo[] schema, FromClause from) throws SQLException {
		// The schema array and from clause are passed on together to describe the columns of a
		// result.
		return new JSONResultSetMetaData(connection, schema, from);
	}

	@Override
	public ParameterMetaData createPreparedParameterMetaData(
			List<TypedValue2> paramMetaData, ContinuationToken parsedInfo)
					throws SQLException {
		// Parameter details come from the typed values and the parsed statement context of a
		// prepared statement.
		return new JSONPreparedParameterMetaData(paramMetaData, parsedInfo);

	}

	@Override
	public ParameterMetaData createCallableParameterMetaData(
			ProcedureColumnList metaData) throws SQLException {
		// Describes stored procedure parameters from the procedure's column list.
		return new JSONCallableParameterMetaData(metaData);
	}
}
