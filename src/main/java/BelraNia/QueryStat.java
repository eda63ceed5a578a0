package BelraNia;

/**
 * The statistics of one query a connection ran or is running: its id, the connection, the SQL,
 * whether it still runs, when it started and the rows it affected.
 */
public class QueryStat {
  public final String id;
  public final String connectionId;
  public final String sql;
  public final DateTime startTime;
  public volatile boolean running;
  public volatile int affectedRows;

  public QueryStat(String id, String connectionId, String sql, DateTime startTime) {
    this.id = id;
    this.connectionId = connectionId;
    this.sql = sql;
    this.startTime = startTime;
    this.running = true;
    this.affectedRows = -1;
  }
}
