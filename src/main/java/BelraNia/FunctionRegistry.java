package BelraNia;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        new CeilingFunction(), new DateFromPartsFunction(), new FormatFunction(), new GetDateFunctionInfo(),
        new GetUtcDateFunction(), new LeftFunction(), new LogFunction(), new QuarterFunction(),
        new ReverseFunction(), new SquareFunction() };
    for (FunctionBase f : functions) {
      builtIns.put(keyOf(f.getName()), new BuiltInFunction(f));
    }
    SqlFunction[] described = new SqlFunction[] {
        new ContainsFunction(), new CosineFunction(), new DateTimeFromPartsFunction(), new SoundexFunction(),
        new SubstringFunction() };
    for (SqlFunction f : described) {
      DescribedFunction d = new DescribedFunction(f);
      builtIns.put(keyOf(d.getName()), d);
    }
  }

  private boolean allowCustomFunctions = false;
  private final Hashtable<String, EventHandler> relativeDates = new Hashtable<String, EventHandler>();

  /**
   * The relative dates (TODAY, NEXT_N_YEARS) are made for a JsonConnection, whose date convention
   * they follow; the connection's AllowCustomFunctions setting reaches the registry through
   * setAllowCustomFunctions.
   */
  public FunctionRegistry(Object connection) {
    if (connection instanceof JsonConnection) {
      final JsonConnection c = (JsonConnection) connection;
      relativeDates.put(keyOf("TODAY"), new RelativeDateFunction("TODAY", () -> new TodayFunction(c)));
      relativeDates.put(keyOf("NEXT_N_YEARS"), new RelativeDateFunction("NEXT_N_YEARS", () -> new NextNYearsFunction(c)));
    }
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
    if (function == null) {
      function = relativeDates.get(key);
    }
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

  /**
   * A function of the formatter namespaces (SqlString, SqlMath, SqlDate) called from SQL: its name
   * is that of its rsb:info title, its type that of its output, and it takes its arguments as text.
   */
  private static class DescribedFunction implements EventHandler {
    private final SqlFunction function;
    private final String name;
    private final int type;

    DescribedFunction(SqlFunction function) {
      this.function = function;
      String info = ((Describable) function).getDescription();
      this.name = info.substring(info.indexOf("title='") + 7, info.indexOf('(')).trim();
      Matcher output = Pattern.compile("<output[^>]*xs:type='(\\w+)'").matcher(info);
      this.type = NameUtil.getSqlType(output.find() ? output.group(1) : null);
    }

    public void onEvent(int eventId, String eventData) {
    }

    public String getName() {
      return name;
    }

    public Object invoke(Object[] arguments) throws Exception {
      String[] params = new String[arguments.length];
      for (int i = 0; i < params.length; i++) {
        params[i] = arguments[i] == null ? null : SqlValues.toText(arguments[i]);
      }
      return function.evaluate(params);
    }

    public int count() {
      return type;
    }
  }

  /**
   * A relative date: a call gives a new range of the function (SqlValues.compare reads it), whose
   * count is the call's argument (the n of NEXT_N_YEARS(n)).
   */
  private static class RelativeDateFunction implements EventHandler {
    private final String name;
    private final Supplier<AbstractFunction> factory;

    RelativeDateFunction(String name, Supplier<AbstractFunction> factory) {
      this.name = name;
      this.factory = factory;
    }

    public void onEvent(int eventId, String eventData) {
    }

    public String getName() {
      return name;
    }

    public Object invoke(Object[] arguments) throws Exception {
      AbstractFunction range = factory.get();
      range.count = arguments.length > 0 ? Converter.toInt(arguments[0], 0) : 0;
      return range;
    }

    public int count() {
      return Types.TIMESTAMP;
    }
  }
}
