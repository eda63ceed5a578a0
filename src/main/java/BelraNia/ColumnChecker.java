package BelraNia;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks the select list of a statement whose rows may be written into a cache table: every
 * result column needs a name of its own there, so two columns with one name (alias or column name,
 * case ignored) are refused.
 */
public final class ColumnChecker {
  private ColumnChecker() {
  }

  public static void check(ColumnList2<ColumnRef> columns) throws JsonException {
    Set<String> seen = new HashSet<String>();
    for (ColumnRef c : columns) {
      if (c instanceof Wildcard) {
        continue;
      }
      String name = c.hasAlias() ? c.getAlias() : c.getName();
      if (name == null) {
        continue;
      }
      if (!seen.add(name.toLowerCase())) {
        throw new JsonException("SelectStatement", "The column name [" + name
            + "] is used more than once in the select list. Give the columns different aliases.");
      }
    }
  }
}
