package BelraNia;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The cache tables that stand for the tables of a query, recorded per column: apply points the
 * FROM and JOIN tables of a SELECT at the cache tables recorded for them (the alias stays, so
 * qualified columns still resolve).
 */
public class CacheConditions {
  private final Hashtable<String, String> keys = new Hashtable<String, String>();

  private static String tableKey(String catalog, String schema, String table) {
    return ((catalog == null ? "" : catalog) + "\0" + (schema == null ? "" : schema) + "\0" + table).toLowerCase(Locale.ENGLISH);
  }

  public void put(String catalog, String schema, String table, String column, String key) {
    keys.put(tableKey(catalog, schema, table) + "\0" + column.toLowerCase(Locale.ENGLISH), key);
  }

  public void remove(String catalog, String schema, String table, String column) {
    keys.remove(tableKey(catalog, schema, table) + "\0" + column.toLowerCase(Locale.ENGLISH));
  }

  /** The cache table recorded for any column of the table; null when none is. */
  private String find(TableReference t) {
    String prefix = tableKey(t.getCatalog(), t.getSchema(), t.getName()) + "\0";
    for (String k : keys.keySet()) {
      if (k.startsWith(prefix)) {
        return keys.get(k);
      }
    }
    return null;
  }

  public void apply(ParsedQuery command) {
    if (!(command.getStatement() instanceof SelectQueryWithColumns)) {
      return;
    }
    SelectQueryWithColumns select = (SelectQueryWithColumns) command.getStatement();
    TableReference from = select.getTable();
    if (from == null) {
      return;
    }
    select.setTable(renameChain(from));
  }

  private TableReference renameChain(TableReference t) {
    String key = t.hasSubquery() ? null : find(t);
    TableReference copy = key == null ? t.copy() : TableCollector.rename(t, null, null, key);
    if (t.hasJoin()) {
      copy.setJoin(t.getJoinType(), renameChain(t.getJoinTable()), t.getJoinCondition());
    }
    return copy;
  }
}
