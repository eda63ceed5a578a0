package BelraNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the rows of a query page by page and gives them as one cursor. A subclass says how a page
 * is fetched (fetchPage: its rows, or null when there is none) and how to move to the next one
 * (advanceSlot); the cursor reads a page to its end, then moves on. The executor is registered
 * with its connection under its id while it runs, so closing the connection can close it. The
 * columns are the names of the rows in the order first seen.
 */
public abstract class QueryExecutor extends QueryBase implements ResultSetWrapper, AutoCloseable {
  private static int nextId = 0;

  protected final BaseConnector driver;
  protected final JsonConnection connection;
  protected final AbstractStatement statement;
  protected final RowQuery rowQuery;
  protected final QueryParams params;
  /** The mode of the run (ModeUtil): a row limit, or a schema-only or plan-only run. */
  protected final int mode;
  protected final int options;
  protected final Object extra;
  protected final CallType callType;
  protected final Hashtable settings;
  protected final ServiceContext context = new ServiceContext();
  protected final Locale locale = Locale.getDefault();
  protected final String id;

  private List<ConfigEntry> page;
  private int pageIndex = -1;
  private boolean started;
  private boolean ended;
  private final Map<String, TableInfo> columns = new LinkedHashMap<String, TableInfo>();

  protected QueryExecutor(BaseConnector connector, JsonConnection connection, AbstractStatement statement, RowQuery rowQuery,
      QueryParams params, int suggestedRowLimit, Object extra, int tag, CallType callType, Hashtable settings) {
    this.driver = connector;
    this.connection = connection;
    this.statement = statement;
    this.rowQuery = rowQuery;
    this.params = params;
    this.mode = suggestedRowLimit;
    this.options = tag;
    this.extra = extra;
    this.callType = callType;
    this.settings = settings;
    synchronized (QueryExecutor.class) {
      this.id = "query" + (nextId++);
    }
    ConnectionRegistry.register(connection, id, this);
  }

  /** The rows of the next page, or null when there are no more. */
  protected abstract List<ConfigEntry> fetchPage() throws Exception;

  /** Moves to the next page; false when there is none. */
  public abstract boolean advanceSlot() throws Exception;

  /** A page call made for the query with the inputs given; listener hears its items and state. */
  protected HttpCall createCall(RowQuery query, ServiceContext context, Locale locale, int mode, int options, Object extra,
      Hashtable settings, Object listener) {
    Hashtable inputs = toHashtable(extra);
    if (settings != null) {
      for (Enumeration e = settings.keys(); e.hasMoreElements();) {
        Object key = e.nextElement();
        if (!inputs.containsKey(key)) {
          inputs.put(key, settings.get(key));
        }
      }
    }
    return new HttpCall(driver, query, params, mode, inputs, context, listener);
  }

  /** All the rows of the page the handle reads. */
  protected List<ConfigEntry> readRows(ResultHandle handle) throws Exception {
    nextCursor = handle;
    return handle.readAll();
  }

  /** The extra inputs of the query as a table: a copy of a Hashtable (or Map), else an empty one. */
  @SuppressWarnings("unchecked")
  protected static Hashtable toHashtable(Object extra) {
    Hashtable table = new Hashtable();
    if (extra instanceof Map) {
      for (Map.Entry e : ((Map<Object, Object>) extra).entrySet()) {
        if (e.getKey() != null && e.getValue() != null) {
          table.put(e.getKey(), e.getValue());
        }
      }
    }
    return table;
  }

  @Override
  public boolean next() throws Exception {
    if (ModeUtil.isSchemaOnly(mode) || ModeUtil.isPlanOnly(mode) || ended) {
      return false;
    }
    while (page == null || pageIndex + 1 >= page.size()) {
      if (started && !advanceSlot()) {
        ended = true;
        return false;
      }
      started = true;
      List<ConfigEntry> rows = fetchPage();
      if (rows == null) {
        ended = true;
        return false;
      }
      page = rows;
      pageIndex = -1;
      for (ConfigEntry row : rows) {
        for (String name : row.getNames()) {
          if (!name.equalsIgnoreCase("rows@next") && !columns.containsKey(name.toLowerCase())) {
            columns.put(name.toLowerCase(), new TableInfo(name, rowQuery.getSqlText().getTarget().getName()));
          }
        }
      }
    }
    pageIndex++;
    return true;
  }

  /** Pages are read forward only. */
  @Override
  public boolean previous() throws Exception {
    throw new JsonException("Query", "The rows of a paged query are read forward only.");
  }

  @Override
  public boolean isBeforeCurrent(int row) {
    return row >= 0 && row < pageIndex;
  }

  @Override
  public void reset() throws Exception {
    throw new JsonException("Query", "The rows of a paged query are read forward only.");
  }

  @Override
  public TableInfo[] getColumns() {
    return columns.values().toArray(new TableInfo[columns.size()]);
  }

  @Override
  public Object getValue(int columnOrdinal) throws Exception {
    return page.get(pageIndex).get(getColumns()[columnOrdinal].getColumnName());
  }

  @Override
  public Object getConvertedValue(int columnOrdinal, int columnType) throws Exception {
    return SqlValues.convert(getValue(columnOrdinal), columnType);
  }

  @Override
  public int getColumnCount() {
    return columns.size();
  }

  /** Not known before the last page. */
  @Override
  public int getRowCount() {
    return -1;
  }

  @Override
  public void setConnection(ConnectionService connection) {
  }

  @Override
  public void close() throws Exception {
    ended = true;
    page = new ArrayList<ConfigEntry>();
  }
}
