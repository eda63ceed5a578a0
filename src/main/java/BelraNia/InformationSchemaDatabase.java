package BelraNia;

import java.util.Hashtable;
import java.util.List;

/**
 * INFORMATION_SCHEMA opened for a session: its queries run through the engine over an
 * InformationSchemaProvider that knows the tables of the session's user databases.
 */
class InformationSchemaDatabase extends RemoteDatabase {
  private final InformationSchemaProvider provider;
  private final InformationSchemaSource source;
  private final JsonDatabase first;

  /** databases: the user databases described; the first one's connection runs what is not INFORMATION_SCHEMA's. */
  public InformationSchemaDatabase(SessionInfo session, List<JsonDatabase> databases) throws Exception {
    super("INFORMATION_SCHEMA");
    if (databases.isEmpty()) {
      throw new JsonException("INFORMATION_SCHEMA", Messages.get("There is no database to describe."));
    }
    this.first = databases.get(0);
    this.source = new InformationSchemaSource(first.getConnection());
    this.provider = new InformationSchemaProvider(session, new Hashtable<String, AbstractRequestHandler>());
    this.provider.setConnection(source);
    for (JsonDatabase database : databases) {
      for (TableDefinition table : database.describe()) {
        provider.addEntry(database.getName() + "." + table.getName(), table);
      }
    }
  }

  public RowQuery prepare(ParsedQuery statement, QueryParams parameters) throws Exception {
    return new RowQuery(statement, 0);
  }

  /** A query without a table (SELECT @@version ...) is computed on the connection, not here. */
  public ResultSetWrapper executeQuery(RowQuery query, QueryParams parameters, int limit) throws Exception {
    FromClause statement = query.getSqlText().getStatement();
    if (statement != null && statement.getTable() == null) {
      return first.executeQuery(query, parameters, limit);
    }
    return ExecModel.execute(provider, source, query, parameters, limit);
  }

  public ResultSetWrapper executeProcedure(ParsedQuery procedure, QueryParams parameters) throws Exception {
    throw new JsonException("INFORMATION_SCHEMA", Messages.format("The SQL statement '{0}' is not supported.", new Object[] { procedure.getSql() }));
  }

  public int executeUpdate(ParsedQuery statement, QueryParams parameters) throws Exception {
    throw new JsonException("INFORMATION_SCHEMA", Messages.format("The SQL statement '{0}' is not supported.", new Object[] { statement.getSql() }));
  }

  public ProcedureParameterMetadata[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    return provider.getProcedureParameters(catalog, schema, procedure);
  }

  public String[] getTableNames() throws Exception {
    return new String[] { "SCHEMATA", "TABLES", "VIEWS", "COLUMNS", "STATISTICS", "KEY_COLUMN_USAGE",
        "TABLE_CONSTRAINTS", "REFERENTIAL_CONSTRAINTS", "TRIGGERS", "ROUTINES" };
  }

  public TableInfo[] getColumns(String table) throws Exception {
    TableInfo[] columns = InformationSchemaLayouts.get(table);
    if (columns == null) {
      throw new JsonException("INFORMATION_SCHEMA", Messages.format("The table [{0}] does not exist.", new Object[] { table }));
    }
    return columns;
  }

  public void close() throws Exception {
    provider.release();
  }
}
