package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A user database of the remoting server opened for a session: a JSON provider connection made
 * from the database's connection settings the way JSONDriver makes one
 * (DriverRegistry.createSettings). Its statements run as the connection's own statements.
 */
class JsonDatabase extends RemoteDatabase {
  private final JsonConnection connection;

  public JsonDatabase(String name, JsonConnection connection) {
    super(name);
    this.connection = connection;
  }

  /** Opens the connection of a database from its settings (Name=Value;... or a config file). */
  public static JsonDatabase open(DatabaseDefinition database) throws Exception {
    String settings = PathResolver.resolve(database.getSettings());
    Hashtable parsed = Environment.parseSettings(settings);
    Hashtable<String, Object> props = new Hashtable<String, Object>();
    for (Object key : parsed.keySet()) {
      String name = ((String) key).replace(" ", "").replace("_", "").toLowerCase();
      props.put(name, ((String) parsed.get(key)).trim());
    }
    JsonConnection connection = DriverRegistry.getInstance().createSettings("JDBC Driver", settings, props);
    return new JsonDatabase(database.getName(), connection);
  }

  public JsonConnection getConnection() {
    return connection;
  }

  public RowQuery prepare(ParsedQuery statement, QueryParams parameters) throws Exception {
    return new RowQuery(statement, 0);
  }

  public ResultSetWrapper executeQuery(RowQuery query, QueryParams parameters, int limit) throws Exception {
    AbstractStatement statement = connection.createCommand().createStatement(connection, 1, query.getSqlText().getSql());
    if (limit > 0) {
      statement.setLimit(limit);
    }
    return statement.execute(parameters);
  }

  public ResultSetWrapper executeProcedure(ParsedQuery procedure, QueryParams parameters) throws Exception {
    return connection.createCommand().createStatement(connection, 4, procedure.getSql()).execute(parameters);
  }

  /** The update count the statement gives, else the count of the rows it returned. */
  public int executeUpdate(ParsedQuery statement, QueryParams parameters) throws Exception {
    ResultSetWrapper result = connection.createCommand().createStatement(connection, 1, statement.getSql()).execute(parameters);
    if (result.getUpdateCount() >= 0) {
      return result.getUpdateCount();
    }
    int rows = 0;
    while (result.next()) {
      rows++;
    }
    return rows;
  }

  public ProcedureParameterMetadata[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    return connection.findResults(catalog, schema, procedure);
  }

  public String[] getTableNames() throws Exception {
    List<String> names = new ArrayList<String>();
    for (ProcedureInfo t : connection.findItems(null, null, null)) {
      names.add(t.getName());
    }
    for (ProcedureInfo v : connection.findLinks(null, null, null)) {
      names.add(v.getName());
    }
    return names.toArray(new String[0]);
  }

  public TableInfo[] getColumns(String table) throws Exception {
    TableInfo[] columns = connection.findEntries(null, null, table);
    if (columns == null || columns.length == 0) {
      throw new JsonException(getName(), Messages.format("The table [{0}] does not exist.", new Object[] { table }));
    }
    return columns;
  }

  /** The table definitions INFORMATION_SCHEMA describes this database with (schema = database name). */
  public List<TableDefinition> describe() throws Exception {
    List<TableDefinition> tables = new ArrayList<TableDefinition>();
    addTables(tables, connection.findItems(null, null, null), "TABLE");
    addTables(tables, connection.findLinks(null, null, null), "VIEW");
    return tables;
  }

  private void addTables(List<TableDefinition> tables, ProcedureInfo[] found, String type) throws Exception {
    for (ProcedureInfo t : found) {
      ForeignKeyInfo[] indexes;
      try {
        indexes = connection.getIndexes(null, null, t.getName());
      } catch (MetadataException e) {
        indexes = new ForeignKeyInfo[0];
      }
      tables.add(new TableDefinition("def", getName(), t.getName(), type, connection.findEntries(null, null, t.getName()), indexes));
    }
  }

  public void close() throws Exception {
    connection.close();
  }
}
