package BelraNia;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The provider configuration: one value per ConfigKey (a String, Boolean, Integer, String[] or an
 * object such as a dialect or evaluator). A key without a value gives the caller's default.
 */
public class ConfigRegistry {

  /** The configuration of the running provider. */
  public static final ConfigRegistry current = new ConfigRegistry();

  private final ConcurrentHashMap<ConfigKey, Object> values = new ConcurrentHashMap<ConfigKey, Object>();

  /** Sets a value; null removes it. */
  public void set(ConfigKey key, Object value) {
    if (value == null) {
      this.values.remove(key);
    } else {
      this.values.put(key, value);
    }
  }

  /** The value of the key, or null. */
  public Object getValue(ConfigKey key) {
    return key == null ? null : this.values.get(key);
  }

  public boolean isSet(ConfigKey key) {
    return getValue(key) != null;
  }

  /** True when the key holds true (a Boolean, or text such as "true"). */
  public boolean isEnabled(ConfigKey key) {
    return getBoolean(key, false);
  }

  public boolean getBoolean(ConfigKey key, boolean def) {
    Object v = getValue(key);
    if (v instanceof Boolean) {
      return ((Boolean) v).booleanValue();
    }
    return v == null ? def : JsonUtil.toBoolean(v.toString(), def);
  }

  public int getInt(ConfigKey key, int def) {
    Object v = getValue(key);
    if (v instanceof Number) {
      return ((Number) v).intValue();
    }
    return v == null ? def : JsonUtil.toInt(v.toString(), def);
  }

  public String getString(ConfigKey key) {
    return getString(key, null);
  }

  /** The value as text; a list is joined with commas. */
  public String getString(ConfigKey key, String def) {
    Object v = getValue(key);
    if (v == null) {
      return def;
    }
    if (v instanceof String[]) {
      return String.join(",", (String[]) v);
    }
    if (v instanceof List) {
      StringBuilder sb = new StringBuilder();
      for (Object o : (List) v) {
        if (sb.length() > 0) {
          sb.append(',');
        }
        sb.append(o);
      }
      return sb.toString();
    }
    return v.toString();
  }

  /** The value as a list; text is split at commas. */
  public String[] getStringArray(ConfigKey key, String[] def) {
    Object v = getValue(key);
    if (v == null) {
      return def;
    }
    if (v instanceof String[]) {
      return (String[]) v;
    }
    if (v instanceof List) {
      List l = (List) v;
      String[] a = new String[l.size()];
      for (int i = 0; i < a.length; i++) {
        a[i] = String.valueOf(l.get(i));
      }
      return a;
    }
    return JsonUtil.split(v.toString(), true, ",");
  }

  /** The driver's capabilities from the DMLCapabilities and DDLCapabilities settings. */
  public DriverCapabilities getCapabilities() {
    return new DriverCapabilities(getString(ConfigKey.DMLCapabilities), getString(ConfigKey.DDLCapabilities), false, true);
  }

  /**
   * Builds the driver chain of the type, innermost first: each class through a constructor taking
   * the next driver, else through its no-argument constructor (the innermost gets no next driver).
   */
  public static ConnectionContext createDriver(DriverType type) throws Exception {
    Class[] chain = type.getDriverClasses();
    ConnectionContext driver = null;
    for (int i = chain.length - 1; i >= 0; i--) {
      try {
        try {
          driver = (ConnectionContext) chain[i].getConstructor(ConnectionContext.class).newInstance(new Object[] { driver });
        } catch (NoSuchMethodException e) {
          driver = (ConnectionContext) chain[i].getConstructor().newInstance();
        }
      } catch (java.lang.reflect.InvocationTargetException e) {
        // The constructor's own failure is the one to report.
        if (e.getCause() instanceof Exception) {
          throw (Exception) e.getCause();
        }
        throw e;
      }
    }
    return driver;
  }

  /** The value as text (getString), or null. */
  public String getText(ConfigKey key) {
    return getString(key, null);
  }

  /** The value as a list (getStringArray), or null. */
  public String[] getList(ConfigKey key) {
    return getStringArray(key, null);
  }

  static {
    // the provider's token procedures (GetOAuthAccessToken) decide whether OAuth runs
    current.set(ConfigKey.UseOAuth, "*");
  }
}
