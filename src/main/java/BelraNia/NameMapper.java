package BelraNia;

/**
 * Reads the temporary tables of a connection by name (for example "LastResultInfo", the per-row
 * outcome of the last batch, or "ErrorInfo"): the tables live in the connection's TempTables, so
 * any mapper made for the connection sees the same ones.
 */
public class NameMapper {
  private final JsonConnection connection;

  public NameMapper(JsonConnection connection) {
    this.connection = connection;
  }

  /** The rows of the temporary table, read from the first row. */
  public ResultSetWrapper getResult(String name) throws Exception {
    ResultSetWrapper result = name == null ? null : this.connection.getTables().open(name);
    if (result == null) {
      throw ExceptionFactory.create("ConnectionException", "The table [{0}] does not exist.", name);
    }
    return result;
  }
}
