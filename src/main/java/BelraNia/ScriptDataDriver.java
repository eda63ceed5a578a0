package BelraNia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The script driver of the tables that have no schema file: it lists them with the system script
 * sys_tables.rsd, describes their columns with sys_tablecolumns.rsd and reads their rows with
 * sys_data.rsd (each table by its TableName and the JSONPath its listing gave). System tables
 * (sys_*) and calls go on to the next driver. With GenerateSchemaFiles (OnUse: when a table's
 * columns are read; OnStart: when the driver connects) and a Location, it writes the schema files
 * of these tables there, which RsdReader then answers; a plain table name the listing does not give is an
 * error (dotted names are the vertical tables of the data model). RsdReader stands before it and answers the tables
 * of schema files. Opening it (ConnectOnOpen, a connection test) runs sys_connect.rsd, which reaches the source, and
 * disconnecting runs sys_disconnect.rsd, which releases what the connection's source holds.
 */
public class ScriptDataDriver extends BaseConnector
{
  private static final int MAX_PAGES = 100000;

  // lower-case table name -> the JSONPath of its rows, from the last listing
  private final Hashtable<String, String> paths = new Hashtable<String, String>();

  public ScriptDataDriver(ConnectionContext delegate)
  {
    super(delegate);
  }

  private List<ConfigEntry> listTables() throws Exception
  {
    List<ConfigEntry> items = callScript(null, null, 0, "sys_tables.rsd", new Hashtable(), 0, CallType.CALL_TABLE_META);
    for (ConfigEntry item : items) {
      String name = item.get("TableName");
      if (name != null && item.get("jsonpath") != null) {
        paths.put(name.toLowerCase(), item.get("jsonpath"));
      }
    }
    return items;
  }

  /**
   * With GenerateSchemaFiles set to mode (OnUse, OnStart) and a Location, writes the schema file of
   * the table there (through the CreateSchema procedure) when it has none yet.
   */
  private void generateSchema(String table, String mode) throws Exception
  {
    String location = handler.getScriptLocation();
    if (!mode.equalsIgnoreCase(handler.getString("GenerateSchemaFiles")) || JsonUtil.isNullOrEmpty(location)
        || ScriptLoader.isJarPath(location) || JsonUtil.pathExists(JsonUtil.combinePath(location, table + ".rsd"))) {
      return;
    }
    Hashtable inputs = inputsFor(table);
    inputs.put("FileLocation", location);
    if (inputs.get("jsonpath") != null) {
      inputs.put("JSONPath", inputs.get("jsonpath"));
    }
    callScript(null, null, 0, "CreateSchema.rsb", inputs, 0, CallType.CALL_TABLE_DATA);
  }

  /** Connects; with GenerateSchemaFiles=OnStart the schema files of every listed table are written first. */
  @Override
  public void connect() throws Exception
  {
    if ("OnStart".equalsIgnoreCase(handler.getString("GenerateSchemaFiles"))) {
      for (ConfigEntry item : listTables()) {
        if (item.get("TableName") != null) {
          generateSchema(item.get("TableName"), "OnStart");
        }
      }
    }
    super.connect();
  }

  /** Opens: sys_connect.rsd reaches the source, and fails with the source's error. */
  @Override
  public void open() throws Exception
  {
    callScript(null, null, 0, "sys_connect.rsd", new Hashtable(), 0, CallType.CALL_TABLE_DATA);
    super.open();
  }

  /** Disconnects: sys_disconnect.rsd releases what the connection's source holds. */
  @Override
  public void disconnect() throws Exception
  {
    try {
      callScript(null, null, 0, "sys_disconnect.rsd", new Hashtable(), 0, CallType.CALL_DISCONNECT);
    } finally {
      super.disconnect();
    }
  }

  /** Whether the table is among the tables the source lists (or listed before). */
  private boolean listed(String table) throws Exception
  {
    if (paths.containsKey(table.toLowerCase())) {
      return true;
    }
    for (ConfigEntry item : listTables()) {
      if (table.equalsIgnoreCase(item.get("TableName"))) {
        return true;
      }
    }
    return false;
  }

  private Hashtable inputsFor(String table) throws Exception
  {
    Hashtable inputs = new Hashtable();
    inputs.put("TableName", table);
    if (!paths.containsKey(table.toLowerCase())) {
      listTables();
    }
    String path = paths.get(table.toLowerCase());
    if (path != null) {
      inputs.put("jsonpath", path);
    }
    return inputs;
  }

  /**
   * Every table the source lists (the name arguments may be patterns: the drivers before this one
   * filter), then the next driver's.
   */
  @Override
  public ProcedureInfo[] getTables(String catalog, String schema, String table) throws Exception
  {
    List<ProcedureInfo> tables = new ArrayList<ProcedureInfo>();
    for (ConfigEntry item : listTables()) {
      String name = item.get("TableName");
      if (name == null) {
        continue;
      }
      Hashtable others = new Hashtable();
      if (item.get("jsonpath") != null) {
        others.put("other:jsonpath", item.get("jsonpath"));
      }
      if (item.get("parenttablepath") != null) {
        others.put("other:parenttablepath", item.get("parenttablepath"));
      }
      tables.add(new ProcedureInfo(JsonUtil.valueOrDefault(item.get("CatalogName"), handler.getCatalog()),
          JsonUtil.valueOrDefault(item.get("SchemaName"), handler.getSchema()), name,
          JsonUtil.valueOrDefault(item.get("Type"), "TABLE"), null, item.get("Description"), false, others));
    }
    if (delegate != null) {
      for (ProcedureInfo p : delegate.getTables(catalog, schema, table)) {
        tables.add(p);
      }
    }
    return tables.toArray(new ProcedureInfo[0]);
  }

  @Override
  public TableInfo[] getColumns(String catalog, String schema, String table) throws Exception
  {
    if (table == null) {
      List<TableInfo> all = new ArrayList<TableInfo>();
      for (ProcedureInfo t : getTables(catalog, schema, null)) {
        for (TableInfo c : getColumns(catalog, schema, t.getName())) {
          all.add(c);
        }
      }
      return all.toArray(new TableInfo[0]);
    }
    if (ScriptSupport.isSystemName(table)) {
      return delegate == null ? new TableInfo[0] : delegate.getColumns(catalog, schema, table);
    }
    if (table.indexOf('.') == -1 && !listed(table)) {
      return delegate == null ? new TableInfo[0] : delegate.getColumns(catalog, schema, table);
    }
    List<ConfigEntry> items = callScript(null, null, 0, "sys_tablecolumns.rsd", inputsFor(table), 0, CallType.CALL_TABLE_META);
    List<TableInfo> columns = new ArrayList<TableInfo>();
    for (ConfigEntry item : items) {
      String name = item.get("ColumnName");
      if (name == null) {
        continue;
      }
      String ntype = toNativeType(item.get("SystemDataType"));
      int sqlType = NameUtil.getSqlType(ntype);
      boolean key = JsonUtil.toBoolean(item.get("IsKey"), false);
      int[] dims = handler.getColumnDimensions(sqlType, item.get("ColumnSize"), null, key);
      Hashtable others = new Hashtable();
      for (String n : item.getKeys("other:*")) {
        others.put(n, item.get(n));
      }
      columns.add(new TableInfo(columns.size(), sqlType, handler.getCatalog(), handler.getSchema(), table, table, name,
          name, ntype, ScriptSupport.getTypeSize(ntype), dims[0], dims[0], dims[1], null, false,
          JsonUtil.toBoolean(item.get("IsReadOnly"), false), false, !key, false, key, false,
          item.get("Description"), item.get("References"), others));
    }
    generateSchema(table, "OnUse");
    return columns.toArray(new TableInfo[0]);
  }

  /**
   * Reads the rows of a table through sys_data.rsd, page after page while the last row carries a
   * rows@next count, in the columns sys_tablecolumns gives (or the names of the rows when it gives
   * none). System tables and statements without a table go on to the next driver.
   */
  @Override
  public ResultSetWrapper execute(RowQuery query, QueryParams parameters, int flags) throws Exception
  {
    QueryTarget target = new QueryTarget(query);
    TableReference table = target.getTable();
    if (table == null || table.getName() == null || ScriptSupport.isSystemName(table.getName())
        || target.getType() == QueryType.EXECUTE) {
      return super.execute(query, parameters, flags);
    }
    String name = table.getName();
    if (name.indexOf('.') == -1 && !listed(name)) {
      throw ExceptionFactory.create("ExecutionException", "The table [{0}] does not exist.", new Object[] { name });
    }
    Hashtable inputs = new HashtableBuilder(handler).build(target, target.getQueryType(), parameters);
    inputs.putAll(inputsFor(name));
    List<ConfigEntry> rows = new ArrayList<ConfigEntry>();
    // the operation keeps the query's rows in an iterator and gives a page a call, each row with
    // its rows@next count; calls go on (same query) until a page comes back empty, which also
    // closes the iterator
    for (int page = 0; page < MAX_PAGES; page++) {
      List<ConfigEntry> got = callScript(query, parameters, flags, "sys_data.rsd", inputs, 0, CallType.CALL_TABLE_DATA);
      rows.addAll(got);
      String next = got.isEmpty() ? null : got.get(got.size() - 1).get("rows@next");
      if (JsonUtil.isNullOrEmpty(next)) {
        break;
      }
      inputs.put("rows@next", next);
    }
    TableInfo[] columns = getColumns(null, null, name);
    if (columns.length == 0) {
      LinkedHashMap<String, TableInfo> found = new LinkedHashMap<String, TableInfo>();
      for (ConfigEntry row : rows) {
        for (String n : row.getNames()) {
          if (!found.containsKey(n.toLowerCase()) && !n.equalsIgnoreCase("rows@next")) {
            found.put(n.toLowerCase(), new TableInfo(found.size(), Types.VARCHAR, handler.getCatalog(), handler.getSchema(),
                name, name, n, n, "string", 0, 2000, 2000, 0, null, false, false, false, true, false, false, false, null, null));
          }
        }
      }
      columns = found.values().toArray(new TableInfo[0]);
    }
    return new ListDataReader(columns, rows, LocaleFormat.DEFAULT);
  }
}
