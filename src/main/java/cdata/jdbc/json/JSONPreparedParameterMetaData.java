package cdata.jdbc.json;

import BelraNia.ContinuationToken;
import BelraNia.TypedValue2;
import BelraNia.PreparedParameterMetaDataImpl;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Used to get information about parameters held by an instance of a JSONPreparedStatement.
 */
public class JSONPreparedParameterMetaData
    extends PreparedParameterMetaDataImpl
    implements ParameterMetaData {
  /**
   * Passes the parameter list and parse context to the base class unchanged.
   */
  public JSONPreparedParameterMetaData(List<TypedValue2> params,
                                       ContinuationToken context)
     throws SQLException {
    super(params, context);
  }
}
