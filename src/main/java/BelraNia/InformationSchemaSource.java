package BelraNia;

import java.util.List;

/**
 * The metadata the INFORMATION_SCHEMA of the remoting server is answered with: the layouts of its
 * tables (InformationSchemaLayouts); everything else (settings, functions, other tables) is the
 * connection's it stands before.
 */
class InformationSchemaSource implements MetadataSource {
  private final MetadataSource connection;

  public InformationSchemaSource(MetadataSource connection) {
    this.connection = connection;
  }

  public MetadataSource getConnection() {
    return connection;
  }

  public String getKey() {
    return connection.getKey();
  }

  public String getType() {
    return connection.getType();
  }

  public List<String> getNames() {
    return connection.getNames();
  }

  public String getProperty(String name) {
    return connection.getProperty(name);
  }

  public void setProperty(String name, String value) throws Exception {
    connection.setProperty(name, value);
  }

  public ProcedureInfo[] findItems(String schema, String name, String type) throws Exception {
    return connection.findItems(schema, name, type);
  }

  public ProcedureInfo[] findLinks(String schema, String primary, String foreign) throws Exception {
    return connection.findLinks(schema, primary, foreign);
  }

  /** The layout of an INFORMATION_SCHEMA table (schema INFORMATION_SCHEMA), else the connection's columns. */
  public TableInfo[] findEntries(String schema, String table, String name) throws Exception {
    if ("INFORMATION_SCHEMA".equalsIgnoreCase(table) && InformationSchemaLayouts.get(name) != null) {
      return InformationSchemaLayouts.get(name);
    }
    return connection.findEntries(schema, table, name);
  }

  public PrimaryKeyInfo[] findRecords(String schema, String name, String type) throws Exception {
    return connection.findRecords(schema, name, type);
  }

  public ProcedureParameterMetadata[] findResults(String schema, String procedure, String attr) throws Exception {
    return connection.findResults(schema, procedure, attr);
  }

  public void register(EventHandler handler) {
    connection.register(handler);
  }

  public ExpressionScope lookup(FromClause from) {
    return connection.lookup(from);
  }

  public ConnectionLog getContext() {
    return connection.getContext();
  }

  public Object getHandle() {
    return connection.getHandle();
  }

  public void setHandle(Object handle) {
    connection.setHandle(handle);
  }
}
