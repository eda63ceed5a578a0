package BelraNia;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The SQL functions a connection calls by name. The built-in function classes are filed once under
 * their names; user functions come through register (JSONConnection.registerFunction) and are kept
 * for the whole process, but a connection finds them only when its AllowCustomFunctions property
 * is true. Names are matched without regard to case.
 */
public class FunctionRegistry implements ExpressionScope {
  private static final Hashtable<String, EventHandler> builtIns = new Hashtable<String, EventHandler>();
  private static final Hashtable<String, EventHandler> userFunctions = new Hashtable<String, EventHandler>();

  static {
    FunctionBase[] functions = new FunctionBase[] {
        new CeilingFunction(), new DateFromPartsFunction(), new FormatFunction(), new GetDateFunction(),
        new GetUtcDateFunction(), new LeftFunction(), new LogFunction(), new QuarterFunction(),
        new ReverseFunction(), new SquareFunction(), new SubstringFunction2() };
    for (FunctionBase f : functions) {
      builtIns.put(keyOf(f.getName()), new BuiltInFunction(f));
    }
  }

  private boolean allowCustomFunctions = false;

  /**
   * The registry keeps nothing of its connection: the connection's AllowCustomFunctions setting
   * reaches it through setAllowCustomFunctions.
   */
  public FunctionRegistry(Object connection) {
  }

  private static String keyOf(String name) {
    return name.toUpperCase(Locale.ENGLISH);
  }

  /**
   * Makes a user function callable by its name; a later function of the same name replaces the
   * earlier one.
   */
  public static void register(EventHandler handler) {
    userFunctions.put(keyOf(handler.getName()), handler);
  }

  public void setAllowCustomFunctions(boolean allow) {
    this.allowCustomFunctions = allow;
  }

  /** Every query of the connection sees the same functions. */
  public ExpressionScope forQuery(FromClause from) {
    return this;
  }

  /** Built-in functions come first, so a user function cannot take a built-in's name. */
  @Override
  public EventHandler find(String name) throws JsonException {
    String key = keyOf(name);
    EventHandler function = builtIns.get(key);
    if (function == null && this.allowCustomFunctions) {
      function = userFunctions.get(key);
    }
    if (function == null) {
      throw new JsonException("Function", "Unknown function: " + name + ".");
    }
    return function;
  }

  /** A built-in function class seen as a callable function. */
  private static class BuiltInFunction implements EventHandler {
    private final FunctionBase function;

    BuiltInFunction(FunctionBase function) {
      this.function = function;
    }

    /** Built-in functions raise and take no events. */
    public void onEvent(int eventId, String eventData) {
    }

    public String getName() {
      return function.getName();
    }

    public Object invoke(Object[] arguments) throws Exception {
      return function.evaluate(arguments);
    }

    public int count() {
      return function.getType();
    }
  }
}
