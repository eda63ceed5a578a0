package BelraNia;

/**
 * Reads restriction values out of a WHERE clause: the value a column is compared with, in a
 * condition every row of the result must meet (the clause itself or one side of an AND).
 */
public final class QueryConditions {

  private QueryConditions() {
  }

  /**
   * The value expression (a constant or a parameter) a column is compared with: with like set,
   * the pattern of a "column LIKE value"; otherwise the value of "column = value" (either side may
   * hold the column). Column names compare without regard to case; conditions under OR or NOT do
   * not restrict every row and are not read. Null when there is none.
   */
  public static Session findCondition(Session where, String column, boolean like) {
    if (where == null || column == null) {
      return null;
    }
    if (where instanceof LogicalExpression) {
      LogicalExpression l = (LogicalExpression) where;
      if (l.getOperator() != LogicalOperator.And) {
        return null;
      }
      Session found = findCondition(l.getLeft(), column, like);
      return found != null ? found : findCondition(l.getRight(), column, like);
    }
    if (!(where instanceof Comparison)) {
      return null;
    }
    Comparison c = (Comparison) where;
    if (c.getOperator() != (like ? ComparisonOperator.LIKE : ComparisonOperator.EQUAL)) {
      return null;
    }
    if (isColumn(c.getLeft(), column) && c.getRight() instanceof TypedValue) {
      return c.getRight();
    }
    if (!like && isColumn(c.getRight(), column) && c.getLeft() instanceof TypedValue) {
      return c.getLeft();
    }
    return null;
  }

  /**
   * The parameter of the name, names compared without regard to case and to a leading '@'; null
   * when the list has none.
   */
  public static TypedValue2 findParameter(QueryParams params, String name) {
    if (params == null || name == null) {
      return null;
    }
    String wanted = stripAt(name);
    for (TypedValue2 p : params) {
      if (p != null && p.getName() != null && stripAt(p.getName()).equalsIgnoreCase(wanted)) {
        return p;
      }
    }
    return null;
  }

  private static boolean isColumn(Session expr, String column) {
    return expr instanceof ColumnRef && ((ColumnRef) expr).getFunctionName() == null
        && column.equalsIgnoreCase(((ColumnRef) expr).getColumnName());
  }

  private static String stripAt(String name) {
    return name.startsWith("@") ? name.substring(1) : name;
  }
}
