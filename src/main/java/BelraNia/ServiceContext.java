package BelraNia;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * The context a script runs in: where its output goes, its response and its output options.
 */
public class ServiceContext
{
  public OutputStream output = null;
  public ServiceResponse response = new ServiceResponse();
  public ServiceOptions options = new ServiceOptions();

  /** The item attribute references are evaluated against. */
  public MetaAttributes item = new MetaAttributes();

  /** The feeds of the run: a feed name to its Vector of items. */
  public HashMap feeds = new HashMap();

  /** The formatter functions by lower-case name: Describable, ValueFormatter or UrlFormatter. */
  public HashMap functions = new HashMap();

  /** Set to stop the run at the next keyword. */
  public volatile boolean aborted = false;

  /** The elementId of the script element running now, for error reports. */
  public int currentElement = -1;

  public void checkAbort() throws JsonException
  {
    if (aborted) {
      throw new JsonException("rsb:abort", "The script was aborted.");
    }
  }

  public void setCurrentElement(int elementId)
  {
    this.currentElement = elementId;
  }

  private Object function(String name, Class kind) throws JsonException
  {
    Object f = name == null ? null : functions.get(name.toLowerCase());
    if (!kind.isInstance(f)) {
      throw new JsonException("rsb:format", "Unknown formatter: " + name + ".");
    }
    return f;
  }

  public Describable describable(String name) throws JsonException
  {
    return (Describable) function(name, Describable.class);
  }

  public ValueFormatter valueFormatter(String name) throws JsonException
  {
    return (ValueFormatter) function(name, ValueFormatter.class);
  }

  public UrlFormatter urlFormatter(String name) throws JsonException
  {
    return (UrlFormatter) function(name, UrlFormatter.class);
  }

  /**
   * Calls the public static method of the class that takes the parameters as Strings (one String
   * each, or one String[]).
   */
  public Object invokeStatic(String className, String method, String[] params) throws JsonException
  {
    int n = params == null ? 0 : params.length;
    try {
      Class c = Class.forName(className);
      for (Method m : c.getMethods()) {
        if (!Modifier.isStatic(m.getModifiers()) || !m.getName().equals(method)) {
          continue;
        }
        Class[] types = m.getParameterTypes();
        if (types.length == 1 && types[0] == String[].class) {
          return m.invoke(null, new Object[] { params == null ? new String[0] : params });
        }
        boolean strings = types.length == n;
        for (int i = 0; strings && i < n; i++) {
          strings = types[i] == String.class;
        }
        if (strings) {
          return m.invoke(null, (Object[]) params);
        }
      }
    } catch (ClassNotFoundException e) {
      throw new JsonException("rsb:format", "Class not found: " + className + ".", e);
    } catch (IllegalAccessException | InvocationTargetException e) {
      throw new JsonException("rsb:format", ExceptionFormatter.format(e), e);
    }
    throw new JsonException("rsb:format", "No static method " + method + " taking " + n + " strings in " + className + ".");
  }

  /** The first item of the named feed (e.g. _httpheaders), or null when there is none. */
  public MetaAttributes getItem(String name)
  {
    Object feed = feeds.get(name);
    if (feed instanceof java.util.Vector && !((java.util.Vector) feed).isEmpty())
      return (MetaAttributes) ((java.util.Vector) feed).get(0);
    return null;
  }

  /** The item of the request the run answers (item). */
  public MetaAttributes getRequestAttributes()
  {
    return item;
  }
}
