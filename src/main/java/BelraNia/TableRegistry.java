package BelraNia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The tables the INFORMATION_SCHEMA describes, by name (without regard to case).
 */
class TableRegistry {
  private final LinkedHashMap<String, TableDefinition> tables = new LinkedHashMap<String, TableDefinition>();

  public synchronized void add(String name, TableDefinition table) {
    tables.put(name.toLowerCase(Locale.ROOT), table);
  }

  public synchronized void remove(String name) {
    tables.remove(name.toLowerCase(Locale.ROOT));
  }

  /** The tables ordered by schema and name. */
  public synchronized List<TableDefinition> getTables() {
    List<TableDefinition> list = new ArrayList<TableDefinition>(tables.values());
    Collections.sort(list, (a, b) -> {
      int c = String.CASE_INSENSITIVE_ORDER.compare(JsonUtil.valueOrDefault(a.getSchema(), ""),
          JsonUtil.valueOrDefault(b.getSchema(), ""));
      return c != 0 ? c : String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName());
    });
    return list;
  }
}
