package BelraNia;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A JDBC session on a cache database that reads one result at a time: executeQuery runs a query,
 * readResults takes its column names, next moves to the next row and getValue reads a column of it
 * (columns counted from 0). Names are written double-quoted.
 */
public class CacheSession {
  private final Connection connection;
  private final CacheSettings settings;
  private Statement statement;
  private ResultSet results;
  private String[] columnNames = new String[0];

  public CacheSession(Connection connection, CacheSettings settings) {
    this.connection = connection;
    this.settings = settings;
  }

  public Connection getConnection() {
    return connection;
  }

  public String quoteIdentifier(String name) {
    return CacheDatabase.quoteIdentifier(name);
  }

  /** [schema.]name, each part quoted. */
  public String quoteTable(TableReference table) {
    String schema = table.getSchema();
    return (JsonUtil.isNullOrEmpty(schema) ? "" : quoteIdentifier(schema) + ".") + quoteIdentifier(table.getName());
  }

  /** The column type of the cache database for a type name of the driver and a size. */
  public String getTypeName(String type, int size) {
    String t = type == null ? "string" : type.toLowerCase();
    if (t.equals("string") || t.equals("varchar")) {
      return "VARCHAR(" + size + ")";
    }
    if (t.equals("int") || t.equals("integer")) {
      return "INTEGER";
    }
    if (t.equals("long")) {
      return "BIGINT";
    }
    if (t.equals("double") || t.equals("float")) {
      return "DOUBLE";
    }
    if (t.equals("datetime")) {
      return "TIMESTAMP";
    }
    return t.toUpperCase();
  }

  /** Runs the query, closing any result before; scrollable asks for a result that can move both ways. */
  public void executeQuery(String sql, boolean scrollable) throws SQLException {
    reset();
    statement = scrollable
        ? connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
        : connection.createStatement();
    results = statement.executeQuery(sql);
  }

  /** Takes the column names of the result of the last query. */
  public void readResults() throws SQLException {
    ResultSetMetaData meta = results.getMetaData();
    columnNames = new String[meta.getColumnCount()];
    for (int i = 0; i < columnNames.length; i++) {
      columnNames[i] = meta.getColumnLabel(i + 1);
    }
  }

  public boolean next() throws SQLException {
    return results != null && results.next();
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int index) {
    return columnNames[index];
  }

  public Object getValue(int index) throws SQLException {
    return results.getObject(index + 1);
  }

  /** Closes the result and statement of the last query. */
  public void reset() throws SQLException {
    columnNames = new String[0];
    try {
      if (results != null) {
        results.close();
      }
    } finally {
      results = null;
      if (statement != null) {
        statement.close();
      }
      statement = null;
    }
  }

  public void close() throws SQLException {
    try {
      reset();
    } finally {
      connection.close();
    }
  }
}
