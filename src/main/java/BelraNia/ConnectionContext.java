package BelraNia;

/**
 * A driver in the chain a connection talks to. Each wrapper (metadata cache, filter, logger ...)
 * implements it and hands on to the next one, its inner driver. The metadata calls return the
 * lists of catalogs, schemas, tables, views, procedures, columns, indexes and procedure
 * parameters; execute runs a query; the rest forward the connection's life cycle and transaction
 * calls.
 */
public interface ConnectionContext extends ConnectionService {

  /** The next driver in the chain, or null for the last one. */
  ConnectionContext getInner() throws Exception;

  /** The connection (the repository) the driver works for. */
  void setConnection(MetadataSource connection);

  MetadataSource getConnection();

  /** The statement the driver works for; a statement hands itself over before it runs. */
  void setStatement(StatementListener statement);

  StatementListener getStatement();

  /** What the driver supports (DML / DDL, pass-through, connection info). */
  DriverCapabilities getCapabilities();

  String[] getCatalogs() throws Exception;

  ColumnInfo[] getSchemas(String catalog) throws Exception;

  ProcedureInfo[] getTables(String catalog, String schema, String table) throws Exception;

  ProcedureInfo[] getViews(String catalog, String schema, String view) throws Exception;

  TableInfo[] getColumns(String catalog, String schema, String table) throws Exception;

  PrimaryKeyInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

  ProcedureParameterMetadata[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

  ForeignKeyInfo[] getIndexes(String catalog, String schema, String table) throws Exception;

  /** Prepares a query; null when the driver does not prepare it. */
  ResultSetWrapper prepare(RowQuery query) throws Exception;

  /** Runs a query with its parameters and query flags. */
  ResultSetWrapper execute(RowQuery query, QueryParams parameters, int flags) throws Exception;

  /** Opens the driver (the connection's ConnectOnOpen and connectDriver). */
  void open() throws Exception;

  /** Connects the transport while the connection opens. */
  void connect() throws Exception;

  /** Disconnects while the connection closes. */
  void disconnect() throws Exception;

  /** Releases what the driver holds. */
  void release() throws Exception;

  void reset() throws Exception;

  void flush() throws Exception;

  void cancel() throws Exception;

  boolean isAutoCommit() throws Exception;

  void setAutoCommit(boolean autoCommit) throws Exception;

  void beginTransaction() throws Exception;

  void commitTransaction() throws Exception;

  void rollbackTransaction() throws Exception;

  int getIsolationLevel() throws Exception;

  void setIsolationLevel(int level) throws Exception;
}
