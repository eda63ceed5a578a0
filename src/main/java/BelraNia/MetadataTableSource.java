package BelraNia;

import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The metadata table a query on sys_ tables reads (of the connection, by catalog, schema and
 * name): the layouts of the tables the query names, and the select list resolved against them. attach makes it the
 * source of a query; the result set of that query finds it again with of.
 */
class MetadataTableSource {
  private static final Map<SelectQuery, MetadataTableSource> sources =
      new WeakHashMap<SelectQuery, MetadataTableSource>();

  private final SelectListHelper helper;
  private final String table;
  private final Hashtable tables;

  public MetadataTableSource(JsonConnection connection, SelectListHelper helper, String catalog,
      String schema, String table, Hashtable tables) {
    this.helper = helper;
    this.table = table;
    this.tables = tables;
  }

  /** Makes this the source of the query. */
  public void attach(SelectQuery query) {
    synchronized (sources) {
      sources.put(query, this);
    }
  }

  /** The source attached to the query, or null. */
  public static MetadataTableSource of(SelectQuery query) {
    synchronized (sources) {
      return query == null ? null : sources.get(query);
    }
  }

  /**
   * The columns of the result: the resolved select list, or the full layout of the table when
   * the select list is left to the engine (empty when the table has no layout).
   */
  public TableInfo[] getColumns() {
    TableInfo[] resolved = helper == null ? null : helper.getColumns();
    if (resolved != null) {
      return resolved;
    }
    ContinuationToken layout = table == null ? null : (ContinuationToken) tables.get(table.toLowerCase());
    return layout == null ? new TableInfo[0] : layout.toArray();
  }

  /** For each result column, the name its values are read under in the rows. */
  public String[] getSourceNames() {
    String[] names = helper == null || helper.getColumns() == null ? null : helper.getSourceNames();
    if (names != null) {
      return names;
    }
    TableInfo[] cols = getColumns();
    names = new String[cols.length];
    for (int i = 0; i < cols.length; i++) {
      names[i] = cols[i].getName();
    }
    return names;
  }
}
