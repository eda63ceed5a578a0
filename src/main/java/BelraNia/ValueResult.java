package BelraNia;

/**
 * The value an expression takes for a row, with its SQL type (a java.sql.Types code).
 */
public class ValueResult {
  private final Object value;
  private final int type;

  public ValueResult(Object value, int type) {
    this.value = value;
    this.type = type;
  }

  public Object getValue() {
    return value;
  }

  public int getType() {
    return type;
  }
}
