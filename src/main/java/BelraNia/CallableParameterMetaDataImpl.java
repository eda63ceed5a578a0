package BelraNia;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * java.sql.ParameterMetaData of a stored procedure: its parameters as the connection describes them
 * (ProcedureParameterMetadata), in the order of the list.
 */
public class CallableParameterMetaDataImpl extends JdbcWrapper implements ParameterMetaData {
  protected final ProcedureColumnList metaData;

  public CallableParameterMetaDataImpl(ProcedureColumnList metaData) throws SQLException {
    this.metaData = metaData;
  }

  protected ProcedureParameterMetadata param(int param) throws SQLException {
    if (param < 1 || param > metaData.size()) {
      throw new JdbcException("The parameter index " + param + " is out of range (1 to " + metaData.size() + ").");
    }
    try {
      return metaData.get(param - 1);
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
  }

  @Override
  public int getParameterCount() throws SQLException {
    return metaData.size();
  }

  @Override
  public int isNullable(int param) throws SQLException {
    return param(param).isNullable() ? parameterNullable : parameterNoNulls;
  }

  @Override
  public boolean isSigned(int param) throws SQLException {
    return ResultSetMetaDataImpl.isNumeric(param(param).getDataType());
  }

  @Override
  public int getPrecision(int param) throws SQLException {
    ProcedureParameterMetadata p = param(param);
    return ResultSetMetaDataImpl.precision(p.getPrecision(), p.getSize());
  }

  @Override
  public int getScale(int param) throws SQLException {
    return Math.max(param(param).getScale(), 0);
  }

  @Override
  public int getParameterType(int param) throws SQLException {
    return param(param).getDataType();
  }

  @Override
  public String getParameterTypeName(int param) throws SQLException {
    ProcedureParameterMetadata p = param(param);
    return ResultSetMetaDataImpl.typeName(p.getTypeName(), p.getDataType());
  }

  @Override
  public String getParameterClassName(int param) throws SQLException {
    return ResultSetMetaDataImpl.className(param(param).getDataType());
  }

  @Override
  public int getParameterMode(int param) throws SQLException {
    return mode(param(param).getDirection());
  }

  /**
   * The JDBC mode of a parameter direction (the codes sys_procedureparameters shows: 1 input,
   * 2 output, 3 input and output, 4 or 6 return value).
   */
  static int mode(int direction) {
    switch (direction) {
      case 1:
        return parameterModeIn;
      case 2:
      case 4:
      case 6:
        return parameterModeOut;
      case 3:
        return parameterModeInOut;
      default:
        return parameterModeUnknown;
    }
  }
}
