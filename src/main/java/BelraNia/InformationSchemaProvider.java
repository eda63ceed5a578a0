/*
 * Serves INFORMATION_SCHEMA-style queries by choosing a result source from the queried table's
 * name. execute takes the parsed query from a RowQuery. When the table has no schema, it runs the
 * query through a QueryRunner on the connection. Otherwise it compares the table name against a
 * fixed list using JsonUtil.equalsIgnoreCase and hands most names to a request handler built over
 * the shared registry and the entries the connection reports. Names outside the list are looked up
 * in the handlers map given at construction, and anything else is rejected. The transaction,
 * lifecycle and catalog-listing members do nothing or return null, false, zero or empty arrays.
 */
package BelraNia;

import java.util.Hashtable;

class InformationSchemaProvider implements ConnectionContext, QueryEvaluator
{
  /**
   * Holds the table definitions added through addEntry. It is handed to every handler execute
   * builds except UserHandler and DbHandler.
   */
  private TableRegistry registry;
  /**
   * Set only through setConnection and null until then. execute dereferences it on the no-schema
   * path and on every named-table branch, so setConnection must come first.
   */
  private MetadataSource connection;
  /**
   * Passed to UserHandler and DbHandler in place of the registry.
   */
  private final SessionInfo session;
  /**
   * Handlers for table names outside the built-in list, keyed by JsonUtil.normalize of the name.
   * execute consults it only after no built-in name matched.
   */
  private final Hashtable<String, AbstractRequestHandler> handlers;

  public InformationSchemaProvider(SessionInfo session, Hashtable<String, AbstractRequestHandler> handlers)
  {
    this.session = session;
    this.registry = new TableRegistry();
    this.handlers = handlers;
  }

  /**
   * Each execute call passes this same registry to the handlers it builds, so entries added here
   * are seen by later queries.
   */
  public void addEntry(String name, TableDefinition entry)
  {
    this.registry.add(name, entry);
  }

  public void removeEntry(String name)
  {
    this.registry.remove(name);
  }

  /**
   * Returns null, so callers get no capabilities from this provider.
   */
  @Override
  public DriverCapabilities getCapabilities()
  {
    return null;
  }

  @Override
  public Evaluation evaluate(RowQuery c)
    throws Exception
  {
    // A fresh filter is built on every call, and nothing from this provider is passed to it.
    InformationSchemaFilter cf = new InformationSchemaFilter();
    return cf.evaluate(c);
  }

  @Override
  public MetadataSource getConnection()
  {
    return this.connection;
  }

  @Override
  public void setConnection(MetadataSource ds)
  {
    this.connection = ds;
  }

  /**
   * Transaction members are inert. Auto-commit reads false, the setters and begin, commit and
   * rollback do nothing, and the isolation level reads 0.
   */
  @Override
  public boolean isAutoCommit()
    throws Exception
  {
    return false;
  }

  @Override
  public void setAutoCommit(boolean enabled)
    throws Exception
  {
  }

  @Override
  public void beginTransaction()
    throws Exception
  {
  }

  @Override
  public void commitTransaction()
    throws Exception
  {
  }

  @Override
  public void rollbackTransaction()
    throws Exception
  {
  }

  @Override
  public int getIsolationLevel()
    throws Exception
  {
    return 0;
  }

  @Override
  public void setIsolationLevel(int max)
    throws Exception
  {
  }

  @Override
  public void cancel()
    throws Exception
  {
  }

  /**
   * Each catalog-listing method returns a new empty array rather than null, so callers iterate
   * over nothing.
   */
  @Override
  public String[] getCatalogs()
    throws Exception
  {
    return new String[0];
  }

  @Override
  public ColumnInfo[] getSchemas(String catalog)
    throws Exception
  {
    return new ColumnInfo[0];
  }

  @Override
  public PrimaryKeyInfo[] getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
    throws Exception
  {
    return new PrimaryKeyInfo[0];
  }

  @Override
  public ProcedureParameterMetadata[] getProcedureParameters(String catalog, String schema, String procedure)
    throws Exception
  {
    return new ProcedureParameterMetadata[0];
  }

  @Override
  public ProcedureInfo[] getTables(String catalog, String schema, String tablePattern)
    throws Exception
  {
    return new ProcedureInfo[0];
  }

  @Override
  public TableInfo[] getColumns(String catalog, String schema, String table)
    throws Exception
  {
    return new TableInfo[0];
  }

  @Override
  public ProcedureInfo[] getViews(String catalog, String schema, String table)
    throws Exception
  {
    return new ProcedureInfo[0];
  }

  @Override
  public ForeignKeyInfo[] getIndexes(String catalog, String schema, String table)
    throws Exception
  {
    return new ForeignKeyInfo[0];
  }

  /**
   * prepare returns null; only execute produces results.
   */
  @Override
  public ResultSetWrapper prepare(RowQuery command)
    throws Exception
  {
    return null;
  }

  @Override
  public ResultSetWrapper execute(RowQuery c, QueryParams parameters, int limit)
    throws Exception
  {
    // A missing query, or a query without a table, yields a result built from an empty column list
    // instead of an error.
    ParsedQuery query = c.getSqlText();
    ResultBuilder rs = new ResultBuilder(new TableInfo[0]);
    if (null == query) {
      return rs.build();
    }
    if (null == query.getTable()) {
      return rs.build();
    }
    // Without a schema, the query runs through a QueryRunner. That path casts the connection to
    // JsonConnection, so any other connection type fails with ClassCastException.
    if (null == query.getTable().getSchema())
    {
      QueryRunner relation = new QueryRunner();
      relation.prepare((JsonConnection)this.connection, query, 1);
      return relation.run(parameters);
    }
    String tableName = query.getTable().getName();
    // Catalog and schema are read from tableIdentifier after it has been passed to resolve. The
    // raw table name, not the identifier, drives the name matching below.
    TableIdentifier tableIdentifier = new TableIdentifier(tableName);
    query.getTable().resolve(tableIdentifier);
    String catalog = tableIdentifier.getCatalog();
    String schema = tableIdentifier.getSchema();
    // Each branch looks up entries under INFORMATION_SCHEMA and the table name. SCHEMATA gets
    // neither catalog nor schema, and TABLES and VIEWS get only the catalog as target. COLUMNS,
    // STATISTICS, KEY_COLUMN_USAGE and TABLE_CONSTRAINTS get the catalog as target and the schema
    // as location.
    if (JsonUtil.equalsIgnoreCase("SCHEMATA", tableName))
    {
      SchemataHandler sp = new SchemataHandler(query.getTable(), this.registry, this.connection.findEntries(null, "INFORMATION_SCHEMA", "SCHEMATA"));
      return sp.createOperation();
    }
    if (JsonUtil.equalsIgnoreCase("TABLES", tableName))
    {
      AbstractRequestHandler ip = new TablesHandler(query.getTable(), this.registry, this.connection.findEntries(null, "INFORMATION_SCHEMA", "TABLES"));
      ip.setTarget(catalog);
      return ip.createOperation();
    }
    if (JsonUtil.equalsIgnoreCase("VIEWS", tableName))
    {
      AbstractRequestHandler views = new ViewsHandler(query.getTable(), this.registry, this.connection.findEntries(null, "INFORMATION_SCHEMA", "VIEWS"));
      views.setTarget(catalog);
      return views.createOperation();
    }
    if (JsonUtil.equalsIgnoreCase("COLUMNS", tableName))
    {
      AbstractRequestHandler cp = new ColumnsHandler(query.getTable(), this.registry, this.connection.findEntries(null, "INFORMATION_SCHEMA", "COLUMNS"));
      cp.setTarget(catalog);
      cp.setLocation(schema);
      return cp.createOperation();
    }
    if (JsonUtil.equalsIgnoreCase("TRIGGERS", tableName))
    {
      // TRIGGERS, ROUTINES, REFERENTIAL_CONSTRAINTS, tables_priv, columns_priv, procs_priv and
      // proc are built straight from the looked-up entries, with no handler and no catalog or
      // schema passed.
      rs = new ResultBuilder(this.connection.findEntries(null, "INFORMATION_SCHEMA", "TRIGGERS"));
      return rs.build();
    }
    if (JsonUtil.equalsIgnoreCase("STATISTICS", tableName))
    {
      AbstractRequestHandler sp = new StatisticsHandler(query.getTable(), this.registry, this.connection.findEntries(null, "INFORMATION_SCHEMA", "STATISTICS"));

      sp.setTarget(catalog);
      sp.setLocation(schema);
      return sp.createOperation();
    }
    if (JsonUtil.equalsIgnoreCase("ROUTINES", tableName))
    {
      rs = new ResultBuilder(this.connection.findEntries(null, "INFORMATION_SCHEMA", "ROUTINES"));
      return rs.build();
    }
    if (JsonUtil.equalsIgnoreCase("REFERENTIAL_CONSTRAINTS", tableName))
    {
      rs = new ResultBuilder(this.connection.findEntries(null, "INFORMATION_SCHEMA", "REFERENTIAL_CONSTRAINTS"));
      return rs.build();
    }
    if (JsonUtil.equalsIgnoreCase("KEY_COLUMN_USAGE", tableName))
    {
      AbstractRequestHandler sp = new KeyColumnUsageHandler(query.getTable(), this.registry, this.connection.findEntries(null, "INFORMATION_SCHEMA", "KEY_COLUMN_USAGE"));

      sp.setTarget(catalog);
      sp.setLocation(schema);
      return sp.createOperation();
    }
    if (JsonUtil.equalsIgnoreCase("TABLE_CONSTRAINTS", tableName))
    {
      AbstractRequestHandler sp = new TableConstraintsHandler(query.getTable(), this.registry, this.connection.findEntries(null, "INFORMATION_SCHEMA", "TABLE_CONSTRAINTS"));

      sp.setTarget(catalog);
      sp.setLocation(schema);
      return sp.createOperation();
    }
    // User and db use the session instead of the registry and take no catalog or schema.
    if (JsonUtil.equalsIgnoreCase("User", tableName))
    {
      UserHandler sp = new UserHandler(query.getTable(), this.session, this.connection.findEntries(null, "INFORMATION_SCHEMA", "User"));

      return sp.createOperation();
    }
    if (JsonUtil.equalsIgnoreCase("db", tableName))
    {
      DbHandler sp = new DbHandler(query.getTable(), this.session, this.connection.findEntries(null, "INFORMATION_SCHEMA", "db"));

      return sp.createOperation();
    }
    if (JsonUtil.equalsIgnoreCase("tables_priv", tableName))
    {
      rs = new ResultBuilder(this.connection.findEntries(null, "INFORMATION_SCHEMA", "tables_priv"));
      return rs.build();
    }
    if (JsonUtil.equalsIgnoreCase("columns_priv", tableName))
    {
      rs = new ResultBuilder(this.connection.findEntries(null, "INFORMATION_SCHEMA", "columns_priv"));
      return rs.build();
    }
    if (JsonUtil.equalsIgnoreCase("procs_priv", tableName))
    {
      rs = new ResultBuilder(this.connection.findEntries(null, "INFORMATION_SCHEMA", "procs_priv"));
      return rs.build();
    }
    if (JsonUtil.equalsIgnoreCase("proc", tableName))
    {
      rs = new ResultBuilder(this.connection.findEntries(null, "INFORMATION_SCHEMA", "proc"));
      return rs.build();
    }
    // A custom handler's createOperation is called without any target or location being set.
    if (this.handlers.containsKey(JsonUtil.normalize(tableName))) {
      return this.handlers.get(JsonUtil.normalize(tableName)).createOperation();
    }
    // The message carries the query's SQL text in place of {0}.
    throw new JsonException("INFORMATION_SCHEMA", Messages.format("The SQL statement '{0}' is not supported.", new Object[] {
      query.getSql() }));
  }

  /**
   * Lifecycle members have no effect. getInner and getStatement return null, and setStatement
   * ignores its argument.
   */
  @Override
  public void open()
    throws Exception
  {
  }

  @Override
  public void release()
    throws Exception
  {
  }

  @Override
  public void connect()
    throws Exception
  {
  }

  @Override
  public void disconnect()
    throws Exception
  {
  }

  @Override
  public void reset()
    throws Exception
  {
  }

  @Override
  public void flush()
    throws Exception
  {
  }

  @Override
  public ConnectionContext getInner()
    throws Exception
  {
    return null;
  }

  @Override
  public void setStatement(StatementListener queryCache)
  {
  }

  @Override
  public StatementListener getStatement()
  {
    return null;
  }
}
