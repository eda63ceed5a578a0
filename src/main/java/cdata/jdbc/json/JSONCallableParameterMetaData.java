package cdata.jdbc.json;

import BelraNia.CallableParameterMetaDataImpl;
import BelraNia.ProcedureColumnList;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Used to get information about parameters in stored procedures.
 */
public class JSONCallableParameterMetaData
    extends CallableParameterMetaDataImpl
    implements ParameterMetaData {
  /**
   * Creates a new JSONCallableParameterMetaData instance
   * @param metaData
   */
  public JSONCallableParameterMetaData(ProcedureColumnList metaData) throws SQLException {
    super(metaData);
  }
}
