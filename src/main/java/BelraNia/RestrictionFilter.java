package BelraNia;

/**
 * One restriction of a metadata listing: a match type (the ColumnCollection OP_ codes, or a
 * special code such as 1001), the value to match and the column it applies to (null for the key).
 */
public class RestrictionFilter {
  public int matchType;
  public String value;
  public String column;

  public RestrictionFilter(int matchType, String value, String column) {
    this.matchType = matchType;
    this.value = value;
    this.column = column;
  }

  /**
   * The restriction a metadata name pattern asks for: null or "%" matches all (0); a name without
   * wildcards is an exact match (1, escapes removed); "x%" starts with x (3), "%x" ends with x (4),
   * "%x%" contains x (2), and any other wildcard pattern is matched as LIKE (5).
   */
  public static RestrictionFilter create(String pattern, String column) {
    if (pattern == null || pattern.equals("%")) {
      return new RestrictionFilter(ColumnCollection.OP_ALL, null, column);
    }
    StringBuilder clean = new StringBuilder();
    if (!JsonUtil.hasWildcards(pattern, clean)) {
      return new RestrictionFilter(ColumnCollection.OP_EQUALS, clean.toString(), column);
    }
    int len = pattern.length();
    if (len > 1) {
      String inner;
      if (pattern.startsWith("%") && pattern.endsWith("%") && len > 2) {
        inner = pattern.substring(1, len - 1);
        if (!JsonUtil.hasWildcards(inner, clean)) {
          return new RestrictionFilter(ColumnCollection.OP_CONTAINS, clean.toString(), column);
        }
      } else if (pattern.endsWith("%")) {
        inner = pattern.substring(0, len - 1);
        if (!JsonUtil.hasWildcards(inner, clean)) {
          return new RestrictionFilter(ColumnCollection.OP_STARTS_WITH, clean.toString(), column);
        }
      } else if (pattern.startsWith("%")) {
        inner = pattern.substring(1);
        if (!JsonUtil.hasWildcards(inner, clean)) {
          return new RestrictionFilter(ColumnCollection.OP_ENDS_WITH, clean.toString(), column);
        }
      }
    }
    return new RestrictionFilter(ColumnCollection.OP_LIKE, pattern, column);
  }
}
