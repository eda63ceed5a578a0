package BelraNia;

/**
 * A driver in the chain a connection talks to. Each wrapper (metadata cache, filter, logger ...)
 * implements it and hands on to the next one, its delegate. The metadata calls return the lists
 * of schemas, tables, views, procedures, columns, indexes and procedure parameters; execute runs
 * a query; the rest forward the connection's life cycle and transaction calls.
 */
public interface ConnectionContext extends ConnectionService {

  /** The statement the driver works for. */
  void setListener(StatementListener listener);

  StatementListener getListener();

  /** The configuration of the connection the driver belongs to. */
  ConfigRegistry getConfig();

  /** The next driver in the chain, or null for the last one. */
  ConnectionContext getDelegate() throws Exception;

  int getDelegateValue() throws Exception;

  boolean isDelegateReady() throws Exception;

  String[] getSchemaNames() throws Exception;

  ColumnInfo[] getSchemaInfo(String dbName) throws Exception;

  ProcedureInfo[] getTables(String dbName, String schema, String sCriteria) throws Exception;

  ProcedureInfo[] getViews(String dbName, String schema, String sCriteria) throws Exception;

  PrimaryKeyInfo[] getProcedures(String dbName, String schema, String sCriteria) throws Exception;

  TableInfo[] getColumns(String dbName, String schema, String table) throws Exception;

  ForeignKeyInfo[] getIndexes(String dbName, String schema, String table) throws Exception;

  ProcedureParameterMetadata[] getProcedureParameters(String dbName, String schema, String procName) throws Exception;

  ResultSetWrapper execute(RowQuery command) throws Exception;

  ResultSetWrapper executeWithOptions(RowQuery command, QueryParams parameters, int queryOptions) throws Exception;

  void open() throws Exception;

  void close() throws Exception;

  void reset() throws Exception;

  void flush() throws Exception;

  void setConnection(MetadataSource config);

  void setAutoCommit(boolean value) throws Exception;

  void commit() throws Exception;

  void rollback() throws Exception;

  void cancel() throws Exception;

  void setFetchSize(int value) throws Exception;
}
