package BelraNia;

import java.util.Hashtable;

/**
 * Counts the statements a session ran per database: how many, how many failed, and their time.
 */
class QueryStatistics {
  private final Hashtable<String, long[]> byDatabase = new Hashtable<String, long[]>();

  /** One statement on the database: its time in milliseconds and whether it succeeded. */
  public synchronized void record(String database, long elapsed, boolean succeeded) {
    String key = database == null ? "" : database;
    long[] counts = byDatabase.get(key);
    if (counts == null) {
      counts = new long[3];
      byDatabase.put(key, counts);
    }
    counts[0]++;
    if (!succeeded) {
      counts[1]++;
    }
    counts[2] += elapsed;
  }

  /** {statements, failed, total milliseconds} of the database; zeros when none ran. */
  public synchronized long[] get(String database) {
    long[] counts = byDatabase.get(database == null ? "" : database);
    return counts == null ? new long[3] : counts.clone();
  }
}
