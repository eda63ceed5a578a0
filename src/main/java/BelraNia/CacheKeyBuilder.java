package BelraNia;

import java.util.Hashtable;

/**
 * The name of the cache table that holds a column of a source table: the table name after the
 * TablePrefix, as the cache database names it. A name already recorded for the column (keyed by
 * table[column], case ignored when ignoreCase is set) is used again.
 */
public final class CacheKeyBuilder {
  private CacheKeyBuilder() {
  }

  public static String build(Hashtable dic, TableReference table, String column, String prefix, boolean ignoreCase) {
    String entry = table.getQualifiedName() + "[" + column + "]";
    Object known = dic.get(ignoreCase ? JsonUtil.normalizeKey(entry) : entry);
    if (known == null && ignoreCase) {
      known = dic.get(entry);
    }
    if (known != null) {
      return known.toString();
    }
    return (prefix == null ? "" : prefix) + table.getName();
  }
}
