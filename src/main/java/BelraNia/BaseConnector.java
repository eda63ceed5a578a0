package BelraNia;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the script drivers: a driver in the chain (calls it does not answer go on to the next
 * driver, its delegate) that runs rsb scripts. A script is an .rsd table script or an .rsb
 * procedure script under the script location (Location), or one of the embedded scripts of
 * JsonScriptTable (paths jar://NAME). Running a script gives the items it pushes; running it in
 * info mode gives the items of its rsb:info.
 */
public abstract class BaseConnector extends DriverWrapper implements ScriptCaller
{
  /** The next driver in the chain, or null. */
  protected ConnectionContext delegate;

  /** The connection's settings as the script driver sees them. */
  protected DataContext handler = new DataContext(null);

  /** Held while script metadata is loaded, so schema files are not generated twice at once. */
  protected final Guard loadGuard = new Guard();

  private JsonScriptTable scripts = null;

  /** A reentrant lock with enter and exit. */
  public static final class Guard
  {
    private final ReentrantLock lock = new ReentrantLock();

    public void enter()
    {
      lock.lock();
    }

    public void exit()
    {
      lock.unlock();
    }
  }

  protected BaseConnector(ConnectionContext delegate)
  {
    super(delegate);
    this.delegate = delegate;
  }

  @Override
  public void setConnection(MetadataSource connection)
  {
    super.setConnection(connection);
    this.handler = new DataContext(connection);
  }

  /** The embedded scripts of the provider. */
  protected JsonScriptTable jsonScripts() throws JsonException
  {
    if (scripts == null) {
      scripts = JsonScriptTable.forJson();
    }
    return scripts;
  }

  /**
   * The path of a script: the file under the script location when it exists there, else the
   * embedded script of that name (jar://NAME) when there is one, else the path under the script
   * location. The name may already carry its extension (.rsd / .rsb), or be a full path.
   */
  protected String getScriptPath(String script, boolean rsd) throws JsonException
  {
    String lower = script.toLowerCase();
    String file = lower.endsWith(".rsd") || lower.endsWith(".rsb") ? script : script + (rsd ? ".rsd" : ".rsb");
    if (ScriptLoader.isJarPath(file)) {
      return file;
    }
    if (new File(file).isAbsolute()) {
      if (JsonUtil.pathExists(file)) {
        return file;
      }
      file = new File(file).getName();
    }
    String location = handler.getScriptLocation();
    String path = JsonUtil.isNullOrEmpty(location) ? file : JsonUtil.combinePath(location, file);
    if (!JsonUtil.isNullOrEmpty(location) && JsonUtil.pathExists(path)) {
      return path;
    }
    if (jsonScripts().hasScript(file)) {
      return ScriptLoader.JAR_PREFIX + file.toUpperCase();
    }
    return path;
  }

  /** The script a query runs: its table's name, or the procedure's name for a call. */
  protected String getScriptName(QueryTarget target, int queryType) throws JsonException
  {
    TableReference table = target.getTable();
    if (table == null || JsonUtil.isNullOrEmpty(table.getName())) {
      throw new ConnectionException("rsb:script", "The query names no table or procedure to run a script for.");
    }
    return table.getName();
  }

  /** The inputs that ask a script for its info items. */
  protected Hashtable infoParameters()
  {
    Hashtable h = new Hashtable();
    h.put("@info", "1");
    return h;
  }

  /** The native type name of a script datatype; string when none is given. */
  protected String toNativeType(String datatype)
  {
    return JsonUtil.valueOrDefault(ScriptSupport.toNativeType(datatype), "string");
  }

  /** Loads a script by path (a file, or jar://NAME for an embedded one). */
  protected ScriptLoader loadScript(String path) throws JsonException
  {
    ScriptLoader loader;
    if (ScriptLoader.isJarPath(path)) {
      String name = ScriptLoader.getJarEntryName(path);
      loader = new ScriptLoader(null);
      loader.fromFile = false;
      loader.loadContent(null, name, ScriptLoader.readResource(name), null, null);
    } else {
      if (!JsonUtil.pathExists(path)) {
        throw new ConnectionException("rsb:script", "The script " + path + " does not exist.");
      }
      loader = new ScriptLoader(path);
      loader.load();
    }
    return loader;
  }

  /**
   * Runs a loaded script. In info mode it gives the rsb:info items; else it runs the blocks of the
   * method (all blocks when method is null) with the inputs as the current item and gives the
   * items pushed. A script whose method blocks do not include the method is an error.
   */
  protected List<ConfigEntry> runScript(ScriptLoader loader, Map inputs, String method, boolean info,
      RowQuery query, QueryParams params) throws JsonException
  {
    ConfigEntry input = new ConfigEntry();
    if (inputs != null) {
      for (Object k : inputs.keySet()) {
        Object v = inputs.get(k);
        if (v instanceof String[]) {
          for (String s : (String[]) v) {
            input.addValue((String) k, s);
          }
        } else if (v != null) {
          input.setValue((String) k, String.valueOf(v));
        }
      }
    }
    ScriptRun run = new ScriptRun(input);
    run.infoMode = info || input.get("@info") != null;
    run.method = method;
    ScriptInfo header = loader.parser.getInfo();
    if (!run.infoMode && method != null && header != null && !JsonUtil.isNullOrEmpty(header.methods)
        && !RsdContainer.answersAny(header.methods, method)) {
      throw new ConnectionException("rsb:script", "The script " + loader.getName() + " does not support the " + method
          + " method (it supports " + header.methods + ").");
    }
    MetadataSource connection = getConnection();
    if (connection != null) {
      run.objects.put("connection", connection);
      PropertyRow settings = new PropertyRow();
      for (String name : connection.getNames()) {
        String value = handler.get(name);
        if (value != null) {
          settings.setValue(name, value);
        }
      }
      run.settings = settings;
    }
    if (query != null && query.getSqlText() != null) {
      run.objects.put("query", query.getSqlText());
    }
    if (params != null) {
      run.objects.put("parameters", params);
    }
    run.objects.put("driver", this);
    ((Keyword) loader.root.keyword).execute(run);
    return run.output;
  }

  /** The rsb:info items of a script (SUMMARY first, then its attr, input and output items). */
  public List<ConfigEntry> getScriptInfo(String scriptFile, boolean rsd) throws Exception
  {
    return runScript(loadScript(getScriptPath(scriptFile, rsd)), infoParameters(), null, true, null, null);
  }

  /**
   * The info items of an operation that is not a script: its info text (rsb:info with input and
   * output elements) read as a script's rsb:info.
   */
  public List<ConfigEntry> getServiceInfo(String name) throws Exception
  {
    String info = ScriptOps.create(name, null).getInfo();
    // the info texts leave attribute values unquoted: quote them before parsing
    info = info.replaceAll("(\\s[\\w:#*@]+)=([^'\"\\s/>][^\\s/>]*)", "$1=\"$2\"");
    ScriptLoader loader = new ScriptLoader(null);
    loader.loadContent(null, name, "<rsb:script xmlns:rsb=\"urn:rsb\">" + info + "</rsb:script>", null, null);
    return runScript(loader, infoParameters(), null, true, null, null);
  }

  /**
   * Runs a script (embedded or under the script location) with the inputs and returns the items
   * it pushed; with infoOnly 1, an @info input or a CALL_INFO call it returns its info items.
   */
  public List<ConfigEntry> callScript(RowQuery query, QueryParams params, int resultMode, String scriptFile,
      Hashtable inputs, int infoOnly, CallType callType) throws Exception
  {
    boolean info = infoOnly == 1 || callType == CallType.CALL_INFO;
    String method = null;
    if (query != null && !info) {
      method = new QueryTarget(query).getType().method();
    }
    return runScript(loadScript(getScriptPath(scriptFile, scriptFile.toLowerCase().endsWith(".rsd"))), inputs,
        method, info, query, params);
  }

  /**
   * Runs the table script at scriptPath for the query (its blocks of the query's method) with the
   * settings as inputs, and returns the rows it pushed (all pages of them). The columns are the script's attr and
   * output items when it declares them, else the names of the rows in the order first seen.
   */
  public ResultSetWrapper openScriptRowSet(RowQuery query, QueryParams params, int resultMode, String scriptPath,
      Hashtable settings) throws Exception
  {
    String path = scriptPath;
    if (!ScriptLoader.isJarPath(path) && !JsonUtil.pathExists(path)) {
      path = getScriptPath(new File(path).getName(), path.toLowerCase().endsWith(".rsd"));
    }
    ScriptLoader loader = loadScript(path);
    QueryTarget target = new QueryTarget(query);
    String method = target.getType().method();
    List<ConfigEntry> info = runScript(loader, infoParameters(), null, true, null, null);
    if (target.getType() == QueryType.EXECUTE) {
      // arguments given by position go under the procedure's inputs, in their order
      List<String> inputs = new ArrayList<String>();
      for (ConfigEntry item : info) {
        String name = item.get("info:name");
        if ("INPUT".equals(item.get("info:type")) && name != null && name.indexOf('*') == -1) {
          inputs.add(name.endsWith("#") ? name.substring(0, name.length() - 1) : name);
        }
      }
      settings = settings == null ? new Hashtable() : settings;
      HashtableBuilder.putPositional(target, params, inputs, settings);
    }
    // an operation that pages (jsonproviderGet) gives a page a run, each row with its rows@next
    // count: the script runs again for the same query until a page comes back empty, which also
    // closes the operation's iterator
    List<ConfigEntry> rows = new ArrayList<ConfigEntry>();
    Hashtable inputs = settings == null ? new Hashtable() : new Hashtable(settings);
    for (int page = 0; page < 100000; page++) {
      List<ConfigEntry> got = runScript(loader, inputs, method, false, query, params);
      rows.addAll(got);
      String next = got.isEmpty() ? null : got.get(got.size() - 1).get("rows@next");
      if (JsonUtil.isNullOrEmpty(next)) {
        break;
      }
      inputs.put("rows@next", next);
    }
    String table = target.getTable() == null ? null : target.getTable().getName();
    LinkedHashMap<String, TableInfo> columns = new LinkedHashMap<String, TableInfo>();
    for (ConfigEntry item : info) {
      String type = item.get("info:type");
      String name = item.get("info:name");
      if (name == null || name.indexOf('*') != -1 || name.equalsIgnoreCase("rows@next")
          || !("DATA".equals(type) || "OUTPUT".equals(type))) {
        continue;
      }
      if (name.endsWith("#")) {
        name = name.substring(0, name.length() - 1);
      }
      String ntype = toNativeType(item.get("info:datatype"));
      int sqlType = NameUtil.getSqlType(ntype);
      boolean key = JsonUtil.toBoolean(item.get("info:iskey"), false);
      int[] dims = handler.getColumnDimensions(sqlType, item.get("info:columnsize"), item.get("info:scale"), key);
      columns.put(name.toLowerCase(), new TableInfo(columns.size(), sqlType, handler.getCatalog(), handler.getSchema(),
          table, table, name, name, ntype, 0, dims[0], dims[0], dims[1], null, false,
          JsonUtil.toBoolean(item.get("info:isreadonly"), false), false, !key, false, key, false,
          item.get("info:description"), null));
    }
    if (columns.isEmpty()) {
      for (ConfigEntry row : rows) {
        for (String name : row.getNames()) {
          if (!columns.containsKey(name.toLowerCase()) && !name.equalsIgnoreCase("rows@next")) {
            columns.put(name.toLowerCase(), new TableInfo(columns.size(), java.sql.Types.VARCHAR, handler.getCatalog(),
                handler.getSchema(), table, table, name, name, "string", 0, 2000, 2000, 0, null, false, false, false,
                true, false, false, false, null, null));
          }
        }
      }
    }
    return new ListDataReader(columns.values().toArray(new TableInfo[0]), rows, LocaleFormat.DEFAULT);
  }

  /** Runs a script for an operation (ScriptCaller): the items it pushed, or its info items for "@info". */
  @Override
  public ConnectionProperties[] runScript(String script, ConnectionProperties inputs) throws JsonException
  {
    Hashtable h = new Hashtable();
    if (inputs != null) {
      for (String name : inputs.getNames()) {
        if (inputs.count(name) > 1) {
          String[] values = new String[inputs.count(name)];
          for (int i = 0; i < values.length; i++) {
            values[i] = inputs.getAt(name, i);
          }
          h.put(name, values);
        } else if (inputs.get(name) != null) {
          h.put(name, inputs.get(name));
        }
      }
    }
    List<ConfigEntry> items = runScript(loadScript(getScriptPath(script, script.toLowerCase().endsWith(".rsd"))), h,
        null, false, null, null);
    return items.toArray(new ConnectionProperties[0]);
  }
}
