package BelraNia;

import java.sql.SQLException;
import java.sql.Wrapper;

/** The java.sql.Wrapper members the JDBC classes share: the object itself, then the one it stands over. */
abstract class JdbcWrapper implements Wrapper {
  /** The object this one stands over, offered after this one; none unless a class says so. */
  Object wrapped() {
    return null;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    Object inner = wrapped();
    if (iface.isInstance(inner)) {
      return iface.cast(inner);
    }
    throw new JdbcException("Not a wrapper for " + iface.getName() + ".");
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this) || iface.isInstance(wrapped());
  }
}
