package BelraNia;

/**
 * Base of the drivers that decorate another driver (the logging and filtering metadata drivers,
 * SystemDriver ...): every call goes on to the inner driver. A subclass overrides the calls it
 * changes. With no inner driver the life-cycle calls do nothing and the lists are empty.
 */
public class DriverWrapper implements ConnectionContext {
  private ConnectionContext inner;
  private MetadataSource connection;
  private StatementListener statement;

  public DriverWrapper(ConnectionContext source) {
    this.inner = source;
  }

  @Override
  public ConnectionContext getInner() throws Exception {
    return this.inner;
  }

  @Override
  public void setConnection(MetadataSource connection) {
    this.connection = connection;
    if (this.inner != null) {
      this.inner.setConnection(connection);
    }
  }

  @Override
  public MetadataSource getConnection() {
    return this.connection;
  }

  @Override
  public void setStatement(StatementListener statement) {
    this.statement = statement;
    if (this.inner != null) {
      this.inner.setStatement(statement);
    }
  }

  @Override
  public StatementListener getStatement() {
    return this.statement;
  }

  @Override
  public DriverCapabilities getCapabilities() {
    if (this.inner != null) {
      return this.inner.getCapabilities();
    }
    return ConfigRegistry.current.getCapabilities();
  }

  @Override
  public String[] getCatalogs() throws Exception {
    return this.inner == null ? new String[0] : this.inner.getCatalogs();
  }

  @Override
  public ColumnInfo[] getSchemas(String catalog) throws Exception {
    return this.inner == null ? new ColumnInfo[0] : this.inner.getSchemas(catalog);
  }

  @Override
  public ProcedureInfo[] getTables(String catalog, String schema, String table) throws Exception {
    return this.inner == null ? new ProcedureInfo[0] : this.inner.getTables(catalog, schema, table);
  }

  @Override
  public ProcedureInfo[] getViews(String catalog, String schema, String view) throws Exception {
    return this.inner == null ? new ProcedureInfo[0] : this.inner.getViews(catalog, schema, view);
  }

  @Override
  public TableInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    return this.inner == null ? new TableInfo[0] : this.inner.getColumns(catalog, schema, table);
  }

  @Override
  public PrimaryKeyInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
    return this.inner == null ? new PrimaryKeyInfo[0] : this.inner.getProcedures(catalog, schema, procedure);
  }

  @Override
  public ProcedureParameterMetadata[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    return this.inner == null ? new ProcedureParameterMetadata[0] : this.inner.getProcedureParameters(catalog, schema, procedure);
  }

  @Override
  public ForeignKeyInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
    return this.inner == null ? new ForeignKeyInfo[0] : this.inner.getIndexes(catalog, schema, table);
  }

  @Override
  public ResultSetWrapper prepare(RowQuery query) throws Exception {
    return this.inner == null ? null : this.inner.prepare(query);
  }

  @Override
  public ResultSetWrapper execute(RowQuery query, QueryParams parameters, int flags) throws Exception {
    if (this.inner == null) {
      throw ExceptionFactory.create("ExecuteException", "The query cannot be executed: no driver to run it.");
    }
    return this.inner.execute(query, parameters, flags);
  }

  @Override
  public void open() throws Exception {
    if (this.inner != null) {
      this.inner.open();
    }
  }

  @Override
  public void connect() throws Exception {
    if (this.inner != null) {
      this.inner.connect();
    }
  }

  @Override
  public void disconnect() throws Exception {
    if (this.inner != null) {
      this.inner.disconnect();
    }
  }

  @Override
  public void release() throws Exception {
    if (this.inner != null) {
      this.inner.release();
    }
  }

  @Override
  public void reset() throws Exception {
    if (this.inner != null) {
      this.inner.reset();
    }
  }

  @Override
  public void flush() throws Exception {
    if (this.inner != null) {
      this.inner.flush();
    }
  }

  @Override
  public void cancel() throws Exception {
    if (this.inner != null) {
      this.inner.cancel();
    }
  }

  @Override
  public boolean isAutoCommit() throws Exception {
    return this.inner != null && this.inner.isAutoCommit();
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
    if (this.inner != null) {
      this.inner.setAutoCommit(autoCommit);
    }
  }

  @Override
  public void beginTransaction() throws Exception {
    if (this.inner != null) {
      this.inner.beginTransaction();
    }
  }

  @Override
  public void commitTransaction() throws Exception {
    if (this.inner != null) {
      this.inner.commitTransaction();
    }
  }

  @Override
  public void rollbackTransaction() throws Exception {
    if (this.inner != null) {
      this.inner.rollbackTransaction();
    }
  }

  @Override
  public int getIsolationLevel() throws Exception {
    return this.inner == null ? 0 : this.inner.getIsolationLevel();
  }

  @Override
  public void setIsolationLevel(int level) throws Exception {
    if (this.inner != null) {
      this.inner.setIsolationLevel(level);
    }
  }
}
