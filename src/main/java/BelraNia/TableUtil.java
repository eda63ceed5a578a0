package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Helpers for keyed tables where storing null under a key removes the entry.
 */
final class TableUtil {
  private TableUtil() {
  }

  /**
   * Stores the value under the key; a null value removes the key.
   */
  public static void put(Hashtable table, Object key, Object value) {
    if (value == null) {
      table.remove(key);
    } else {
      table.put(key, value);
    }
  }

  public static Object get(Hashtable table, Object key) {
    return key == null ? null : table.get(key);
  }

  public static int size(Hashtable table) {
    return table.size();
  }

  /**
   * The keys as they are now, so entries can be put or removed while iterating.
   */
  public static Iterator keys(Hashtable table) {
    return new ArrayList(table.keySet()).iterator();
  }
}
