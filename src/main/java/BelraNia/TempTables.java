package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The temporary tables of a connection (ErrorInfo ...): each a list of columns and the rows
 * inserted, kept in memory until dropped. Names compare without regard to case.
 */
public class TempTables {
  private final Hashtable<String, TableInfo[]> columns = new Hashtable<String, TableInfo[]>();
  private final Hashtable<String, List<ConnectionProperties>> rows = new Hashtable<String, List<ConnectionProperties>>();

  private static String key(String name) {
    return name.toLowerCase(Locale.ENGLISH);
  }

  /** Creates (or replaces) the table with the columns, empty. */
  public synchronized void createTable(String name, TableInfo[] cols) {
    columns.put(key(name), cols);
    rows.put(key(name), new ArrayList<ConnectionProperties>());
  }

  public synchronized void insertRow(String name, ConnectionProperties row) throws JsonException {
    List<ConnectionProperties> list = rows.get(key(name));
    if (list == null) {
      throw new JsonException("TempTable", "The temporary table [" + name + "] does not exist.");
    }
    list.add(row);
  }

  /** Drops the table; dropping a table that does not exist does nothing. */
  public synchronized void dropTable(String name) {
    columns.remove(key(name));
    rows.remove(key(name));
  }

  public synchronized boolean hasTable(String name) {
    return columns.containsKey(key(name));
  }

  /** The rows of the table as a result, or null when there is no such table. */
  public synchronized ResultSetWrapper open(String name) {
    TableInfo[] cols = columns.get(key(name));
    return cols == null ? null : new ListDataReader(cols, new ArrayList<ConnectionProperties>(rows.get(key(name))), LocaleFormat.DEFAULT);
  }
}
