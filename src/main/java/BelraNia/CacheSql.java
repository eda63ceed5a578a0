package BelraNia;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * The statements the cache manager runs on a CacheSession: open a session, check for a table,
 * run a statement with or without parameters, build a SELECT and drop a table.
 */
public final class CacheSql {
  private CacheSql() {
  }

  /** Opens a session on the database at the URL, loading the driver class when one is named. */
  public static CacheSession open(String driverClass, String url, CacheSettings settings) throws Exception {
    if (!JsonUtil.isNullOrEmpty(driverClass)) {
      Class.forName(driverClass);
    }
    return new CacheSession(DriverManager.getConnection(url), settings);
  }

  /** True when the table exists, looked up in its own schema or else the schema given; the name is matched as written, then upper-cased. */
  public static boolean tableExists(CacheSession session, TableReference table, String schema) throws SQLException {
    String s = JsonUtil.isNullOrEmpty(table.getSchema()) ? (JsonUtil.isNullOrEmpty(schema) ? null : schema) : table.getSchema();
    for (String name : new String[] { table.getName(), table.getName().toUpperCase() }) {
      ResultSet rs = session.getConnection().getMetaData().getTables(null, s, name, null);
      try {
        if (rs.next()) {
          return true;
        }
      } finally {
        rs.close();
      }
    }
    return false;
  }

  public static int execute(CacheSession session, String sql) throws SQLException {
    Statement st = session.getConnection().createStatement();
    try {
      return st.executeUpdate(sql);
    } finally {
      st.close();
    }
  }

  /** Runs the statement with the values bound to its markers in order. */
  public static int executeWithParameters(CacheSession session, String sql, Vector<Object> values) throws SQLException {
    PreparedStatement st = session.getConnection().prepareStatement(sql);
    try {
      for (int i = 0; i < values.size(); i++) {
        st.setObject(i + 1, values.get(i));
      }
      return st.executeUpdate();
    } finally {
      st.close();
    }
  }

  /** SELECT * FROM the table, with the condition as WHERE when there is one. */
  public static String buildSelect(CacheSession session, TableReference table, String condition) {
    return "SELECT * FROM " + session.quoteTable(table) + (JsonUtil.isNullOrEmpty(condition) ? "" : " WHERE " + condition);
  }

  public static void dropTable(CacheSession session, TableReference table) throws SQLException {
    execute(session, "DROP TABLE " + session.quoteTable(table));
  }
}
