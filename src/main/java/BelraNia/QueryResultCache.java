package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The query cache (QueryCache setting): the results of the statements run on connections with the
 * same connection key, kept by the SQL text and parameter values of the statement. A statement
 * run again gets the rows kept the first time.
 */
class QueryResultCache {
  private static final Hashtable<String, QueryResultCache> caches = new Hashtable<String, QueryResultCache>();

  private final Hashtable<String, Result> results = new Hashtable<String, Result>();

  private static final class Result {
    TableInfo[] columns;
    List<Vector<Object>> rows = new ArrayList<Vector<Object>>();
  }

  /** The cache of the connection key; null when there is none yet. */
  public static QueryResultCache get(String key) {
    return caches.get(key);
  }

  /** Makes the cache of the connection key, replacing one there was. */
  public static QueryResultCache create(String key) {
    QueryResultCache cache = new QueryResultCache();
    caches.put(key, cache);
    return cache;
  }

  /** The rows of the statement: those kept for its SQL and parameters, else the rows it reads, which are kept. */
  public ResultSetWrapper execute(AutoCacheStatement statement) throws Exception {
    StringBuilder key = new StringBuilder(((ParsedQuery) statement.getQuery()).getSql());
    QueryParams params = statement.getParameters();
    for (int i = 0; params != null && i < params.size(); i++) {
      key.append('\0').append(params.get(i).getName()).append('=').append(params.get(i).getValue());
    }
    Result result = results.get(key.toString());
    if (result == null) {
      ResultSetWrapper rs = statement.normalizationOptions();
      result = new Result();
      try {
        result.columns = rs.getColumns();
        while (rs.next()) {
          Vector<Object> row = new Vector<Object>();
          for (int i = 0; i < result.columns.length; i++) {
            row.add(rs.getValue(i));
          }
          result.rows.add(row);
        }
      } finally {
        rs.close();
      }
      results.put(key.toString(), result);
    }
    RowCursor2 cursor = new RowCursor2(result.columns);
    for (Vector<Object> row : result.rows) {
      cursor.addRow(new Vector<Object>(row));
    }
    return cursor;
  }
}
