/*
 * Supplies column names and types for JSON results. ResultSetMetaDataImpl reads them from the
 * schema and from clause given by the connection.
 */
package cdata.jdbc.json;

import BelraNia.ResultSetMetaDataImpl;
import BelraNia.FromClause;
import BelraNia.ConnectionImpl;
import BelraNia.TableInfo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Schema and metadata discovery: Column names and data types.
 */
public class JSONResultSetMetaData
    extends ResultSetMetaDataImpl
    implements ResultSetMetaData {

  JSONResultSetMetaData(ConnectionImpl connection, TableInfo[] schema, FromClause from) throws SQLException {
    super(connection, schema, from);
  }
}
