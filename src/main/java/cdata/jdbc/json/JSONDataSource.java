/*
 * Exposes the driver through the DataSource interface and through JNDI. The constructor loads the
 * driver class by name and keeps the URL. Each getConnection looks up the driver for that URL and
 * connects with empty properties. getReference records the class name and URL so that
 * JSONDataSourceObjectFactory can build an equal data source from them.
 */
package cdata.jdbc.json;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

public class JSONDataSource implements Referenceable, DataSource {
  private String url;
  private PrintWriter logWriter;

  public JSONDataSource(String driverClass, String url) {
    try {
      // A missing driver class is rethrown as an unchecked RuntimeException, so callers get no
      // checked exception.
      Class.forName(driverClass);
      this.url = url;
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  public Connection getConnection() throws SQLException {
    return DriverManager.getDriver(url).connect(url, new Properties());
  }

  /**
   * The username and password are ignored, and the connection is made from the URL alone.
   */
  public Connection getConnection(String username, String password) throws SQLException {
    return DriverManager.getDriver(url).connect(url, new Properties());
  }

  public PrintWriter getLogWriter() throws SQLException {
    return logWriter;
  }

  public void setLogWriter(PrintWriter logWriter) throws SQLException {
    this.logWriter = logWriter;
  }

  /**
   * The timeout is not stored, so getLoginTimeout always returns 0.
   */
  public void setLoginTimeout(int seconds) throws SQLException {
  }

  public int getLoginTimeout() throws SQLException {
    return 0;
  }

  public Logger getParentLogger()
      throws SQLFeatureNotSupportedException
  {
    return null;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (!iface.isInstance(this)) {
      throw new SQLException("Not a wrapper for " + iface.getName());
    }
    return iface.cast(this);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this);
  }

  public Reference getReference() {
    return createReference(JSONDataSource.class.getName());
  }

  private Reference createReference(String className) {
    Reference ref = new Reference(
            getClass().getName(),
            JSONDataSourceObjectFactory.class.getName(),
            null);
    if (null != className) {
      ref.add(new StringRefAddr("class", className));
    }
    // The URL goes under the _url key, which the object factory reads back.
    ref.add(new StringRefAddr("_url", url));
    return ref;
  }
}
