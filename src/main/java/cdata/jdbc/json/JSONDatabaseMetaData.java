/*
 * Reports fixed product and driver version values, and leaves all other metadata to
 * DatabaseMetaDataImpl for the given connection.
 */
package cdata.jdbc.json;

import BelraNia.DatabaseMetaDataImpl;
import BelraNia.ConnectionImpl;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Retrieves information about this JSON database.
 */
public class JSONDatabaseMetaData extends DatabaseMetaDataImpl implements DatabaseMetaData {
	/**
	 * Instantiates the JSONDatabaseMetaData class.
	 */
	public JSONDatabaseMetaData(ConnectionImpl connection) {
		super(connection);
	}

	public String getDatabaseProductName() throws SQLException {
		return "Acme JDBC Driver for JSON 2018";
	}

	public String getDatabaseProductVersion() throws SQLException {
		// The 18 and 0 returned below match the leading parts of this version string.
		return "18.0.6886";
	}

	public int getDriverMajorVersion() {
		return 18;
	}

	public int getDriverMinorVersion() {
		return 0;
	}

	public String getDriverVersion() throws SQLException {
		return "18.0";
	}
}
