package BelraNia;

/**
 * The value a function call returned, typed with the type its column was resolved to.
 */
public class FunctionResult extends ValueResult {
  public FunctionResult(Object value, int type) {
    super(value, type);
  }
}
