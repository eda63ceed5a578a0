package BelraNia;

/**
 * A database of the remoting server opened for a session: runs its queries, updates and procedure
 * calls and describes its tables.
 */
abstract class RemoteDatabase {
  private final String name;

  protected RemoteDatabase(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** The query of a parsed statement, ready to run with the parameters. */
  public abstract RowQuery prepare(ParsedQuery statement, QueryParams parameters) throws Exception;

  /** The rows of a query; limit is the most rows wanted (0 = all). */
  public abstract ResultSetWrapper executeQuery(RowQuery query, QueryParams parameters, int limit) throws Exception;

  /** The rows a stored procedure returns, called by name with its parameters. */
  public abstract ResultSetWrapper executeProcedure(ParsedQuery procedure, QueryParams parameters) throws Exception;

  /** The count of rows an INSERT, UPDATE or DELETE changed. */
  public abstract int executeUpdate(ParsedQuery statement, QueryParams parameters) throws Exception;

  public abstract ProcedureParameterMetadata[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

  /** The names of the tables and views. */
  public abstract String[] getTableNames() throws Exception;

  /** The columns of a table; throws when there is no such table. */
  public abstract TableInfo[] getColumns(String table) throws Exception;

  public abstract void close() throws Exception;
}
