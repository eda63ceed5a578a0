package BelraNia;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * java.sql.ParameterMetaData of a prepared statement: one entry per parameter marker, typed by the
 * value set; a parameter named after a column of the statement's table (the parse context) is
 * described by that column.
 */
public class PreparedParameterMetaDataImpl extends JdbcWrapper implements ParameterMetaData {
  protected final List<TypedValue2> params;
  protected final ContinuationToken context;

  public PreparedParameterMetaDataImpl(List<TypedValue2> params, ContinuationToken context) throws SQLException {
    this.params = params;
    this.context = context == null ? new ContinuationToken() : context;
  }

  protected TypedValue2 param(int param) throws SQLException {
    if (param < 1 || param > params.size()) {
      throw new JdbcException("The parameter index " + param + " is out of range (1 to " + params.size() + ").");
    }
    return params.get(param - 1);
  }

  /** The column the parameter is named after, or null. */
  protected TableInfo column(int param) throws SQLException {
    String name = param(param).getName();
    if (name == null) {
      return null;
    }
    return context.find(name.startsWith("@") ? name.substring(1) : name, null);
  }

  @Override
  public int getParameterCount() throws SQLException {
    return params.size();
  }

  @Override
  public int isNullable(int param) throws SQLException {
    TableInfo c = column(param);
    if (c == null) {
      return parameterNullableUnknown;
    }
    return c.isNullable() ? parameterNullable : parameterNoNulls;
  }

  @Override
  public boolean isSigned(int param) throws SQLException {
    return ResultSetMetaDataImpl.isNumeric(getParameterType(param));
  }

  @Override
  public int getPrecision(int param) throws SQLException {
    TableInfo c = column(param);
    if (c != null) {
      return ResultSetMetaDataImpl.precision(c.getPrecision(), c.getColumnSize());
    }
    return Math.max(param(param).getPrecision(), 0);
  }

  @Override
  public int getScale(int param) throws SQLException {
    TableInfo c = column(param);
    return c == null ? 0 : Math.max(c.getScale(), 0);
  }

  /** The column's type, else the type of the value set (VARCHAR when it was set as NULL without a type). */
  @Override
  public int getParameterType(int param) throws SQLException {
    TableInfo c = column(param);
    if (c != null) {
      return c.getDataType();
    }
    int type = param(param).getType();
    return type == Types.NULL ? Types.VARCHAR : type;
  }

  @Override
  public String getParameterTypeName(int param) throws SQLException {
    TableInfo c = column(param);
    if (c != null && c.getTypeName() != null && !c.getTypeName().isEmpty()) {
      return c.getTypeName();
    }
    return ResultSetMetaDataImpl.typeName(getParameterType(param));
  }

  @Override
  public String getParameterClassName(int param) throws SQLException {
    return ResultSetMetaDataImpl.className(getParameterType(param));
  }

  @Override
  public int getParameterMode(int param) throws SQLException {
    param(param);
    return parameterModeIn;
  }
}
