package BelraNia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The statistics of the queries run in this process (sys_querystats): a statement records a query
 * with start when it begins and finish when it ends. The oldest entries are dropped past
 * MAX_ENTRIES.
 */
public final class QueryStats {
  public static final int MAX_ENTRIES = 1000;

  private static final Map<String, QueryStat> stats = new LinkedHashMap<String, QueryStat>();
  private static long nextId = 1;

  private QueryStats() {
  }

  /** Records a query that starts now on the connection and returns its entry. */
  public static QueryStat start(String connectionId, String sql) {
    synchronized (stats) {
      QueryStat stat = new QueryStat(String.valueOf(nextId++), connectionId, sql, DateTime.now());
      stats.put(stat.id, stat);
      while (stats.size() > MAX_ENTRIES) {
        stats.remove(stats.keySet().iterator().next());
      }
      return stat;
    }
  }

  /** Marks the query as ended with the rows it affected (-1 when unknown). */
  public static void finish(QueryStat stat, int affectedRows) {
    if (stat != null) {
      stat.affectedRows = affectedRows;
      stat.running = false;
    }
  }

  /**
   * The entries of the connection and of the query id, in the order they started; a null
   * connection id or id matches any.
   */
  public static QueryStat[] find(String connectionId, String id) {
    List<QueryStat> found = new ArrayList<QueryStat>();
    synchronized (stats) {
      for (QueryStat s : stats.values()) {
        if ((connectionId == null || connectionId.equals(s.connectionId))
            && (id == null || id.equals(s.id))) {
          found.add(s);
        }
      }
    }
    return found.toArray(new QueryStat[found.size()]);
  }
}
