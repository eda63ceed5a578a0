package BelraNia;

/**
 * What a driver supports: the DML and DDL statements (comma lists such as "INSERT,UPDATE,DELETE";
 * null means no restriction), whether queries pass straight through to the source, and whether
 * the connection reads its property defaults from the connection-info script.
 */
public class DriverCapabilities {
  public String dmlSql;
  public String ddlSql;
  public boolean passThrough;
  public boolean connectionInfo;

  public DriverCapabilities(String dmlSql, String ddlSql, boolean passThrough, boolean connectionInfo) {
    this.dmlSql = dmlSql;
    this.ddlSql = ddlSql;
    this.passThrough = passThrough;
    this.connectionInfo = connectionInfo;
  }

  public boolean supportsConnectionInfo() {
    return this.connectionInfo;
  }
}
