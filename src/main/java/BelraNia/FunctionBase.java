package BelraNia;

/**
 * Base of the SQL scalar functions the engine calls with evaluated arguments: a name, the SQL type
 * of the result (java.sql.Types) and the number of arguments allowed.
 */
public abstract class FunctionBase {
  private final String name;
  private final int type;
  private final int minArgs;
  private final int maxArgs;

  protected FunctionBase(String name, int type, int minArgs, int maxArgs) {
    this.name = name;
    this.type = type;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  public String getName() {
    return name;
  }

  /** The java.sql.Types code of the result. */
  public int getType() {
    return type;
  }

  /** Computes the function from its evaluated arguments. */
  public abstract Object evaluate(Object[] args) throws Exception;

  /**
   * Checks the number of arguments against the function's range; a null array counts as none.
   */
  protected void checkArguments(Object[] args) throws JsonException {
    int count = args == null ? 0 : args.length;
    if (count < minArgs || count > maxArgs) {
      throw ErrorMessages.createError("Function", ErrorMessages.paramCountRange, minArgs, maxArgs);
    }
  }
}
