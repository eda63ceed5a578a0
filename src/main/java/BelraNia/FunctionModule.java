package BelraNia;

import java.util.Hashtable;
import java.util.Locale;

/**
 * A group of SQL functions the engine adds to a connection (ExecModel attaches its modules when it
 * gets its provider, through ProviderModules). Each function is an EventHandler like the
 * connection's own functions; its count() is the SQL type of its result.
 */
public abstract class FunctionModule {
  private final Hashtable<String, EventHandler> functions = new Hashtable<String, EventHandler>();
  private MetadataSource provider;

  /** The function of the name (any case), or null. */
  public EventHandler find(String name) {
    return functions.get(name.toUpperCase(Locale.ENGLISH));
  }

  protected MetadataSource getProvider() {
    return provider;
  }

  void attach(MetadataSource provider) {
    this.provider = provider;
  }

  /** The module no longer serves its provider. */
  void dispose() {
    this.provider = null;
  }

  protected void add(EventHandler function) {
    functions.put(function.getName().toUpperCase(Locale.ENGLISH), function);
  }

  /** A function of a module: name, result type and argument count; apply does the work. */
  protected abstract static class Function implements EventHandler {
    private final String name;
    private final int type;
    private final int minArgs;
    private final int maxArgs;

    protected Function(String name, int type, int minArgs, int maxArgs) {
      this.name = name;
      this.type = type;
      this.minArgs = minArgs;
      this.maxArgs = maxArgs;
    }

    public void onEvent(int eventId, String eventData) {
    }

    public String getName() {
      return name;
    }

    public int count() {
      return type;
    }

    public Object invoke(Object[] args) throws Exception {
      if (args.length < minArgs || args.length > maxArgs) {
        throw ErrorMessages.createError("Function", ErrorMessages.paramCountRange, minArgs, maxArgs);
      }
      return apply(args);
    }

    protected abstract Object apply(Object[] args) throws Exception;
  }
}
