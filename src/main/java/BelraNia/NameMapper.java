package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The temporary tables of a connection (for example "LastResultInfo", the per-row outcome of the
 * last batch, or "ErrorInfo"): each a list of columns and the rows inserted, kept in memory until
 * dropped. Names compare without regard to case.
 */
public class NameMapper {
  private final Hashtable<String, TableInfo[]> columns = new Hashtable<String, TableInfo[]>();
  private final Hashtable<String, List<ConnectionProperties>> rows = new Hashtable<String, List<ConnectionProperties>>();

  public NameMapper(JsonConnection connection) {
  }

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

  /** The rows of the temporary table, read from the first row. */
  public synchronized ResultSetWrapper getResult(String name) throws Exception {
    TableInfo[] cols = name == null ? null : columns.get(key(name));
    if (cols == null) {
      throw ExceptionFactory.create("ConnectionException", "The table [{0}] does not exist.", name);
    }
    return new ListDataReader(cols, new ArrayList<ConnectionProperties>(rows.get(key(name))), LocaleFormat.DEFAULT);
  }
}
