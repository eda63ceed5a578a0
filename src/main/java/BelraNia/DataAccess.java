package BelraNia;

/**
 * An engine layer in the driver chain (ExecModel): a driver that plans the queries it is given and
 * opens cursors over the rows of their tables. Its own names for the chain's calls are mapped here
 * onto the chain's (ConnectionContext) names: execute runs executeQuery2, getInner is the source,
 * setConnection sets the provider, setStatement makes the statement the root of the plan, and so on.
 */
public interface DataAccess extends ConnectionContext, QueryPlan, CursorFactory {
  PlanSource getRootModel();

  ResultSetWrapper executeNativeQuery(SelectQuery query, QueryParams params, int flags, QueryClauses nativeClauses,
      KeyedTable handler) throws Exception;

  ResultSetWrapper executeQuery2(RowQuery query, QueryParams params, int flags) throws Exception;

  /** The result when the layer can answer the query at once, or null. */
  ResultSetWrapper tryExecute(RowQuery query) throws Exception;

  void setProvider(MetadataSource provider);

  void shutdown() throws Exception;

  ConnectionContext getSource() throws Exception;

  DriverCapabilities getDbOption();

  ColumnInfo[] getTypeInfo(String catalog) throws Exception;

  boolean getAutoCommit() throws Exception;

  @Override
  default ResultSetWrapper execute(RowQuery query, QueryParams parameters, int flags) throws Exception {
    return executeQuery2(query, parameters, flags);
  }

  @Override
  default ConnectionContext getInner() throws Exception {
    return getSource();
  }

  @Override
  default void setConnection(MetadataSource connection) {
    setProvider(connection);
  }

  /**
   * The statement becomes the root of the plan (a statement that is no plan node is wrapped in
   * one); null detaches the layer from it.
   */
  @Override
  default void setStatement(StatementListener statement) {
    setParent(statement == null ? null : statement instanceof QueryPlan ? (QueryPlan) statement : new StatementPlan(statement));
  }

  @Override
  default StatementListener getStatement() {
    QueryPlan parent = getParent();
    if (parent instanceof StatementPlan) {
      return ((StatementPlan) parent).getStatement();
    }
    return parent instanceof StatementListener ? (StatementListener) parent : null;
  }

  @Override
  default DriverCapabilities getCapabilities() {
    return getDbOption();
  }

  @Override
  default ColumnInfo[] getSchemas(String catalog) throws Exception {
    return getTypeInfo(catalog);
  }

  @Override
  default void disconnect() throws Exception {
    shutdown();
  }

  /** A query is prepared by the source; the layer plans it when it runs. */
  @Override
  default ResultSetWrapper prepare(RowQuery query) throws Exception {
    return getSource().prepare(query);
  }

  @Override
  default void open() throws Exception {
    getSource().open();
  }

  @Override
  default void connect() throws Exception {
    getSource().connect();
  }

  @Override
  default void cancel() throws Exception {
    getSource().cancel();
  }
}
