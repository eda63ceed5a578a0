package BelraNia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Builds the connections of the drivers. The settings a connection was built from are kept per
 * settings text, so a later connect with the same text starts from them and only adds what it
 * passes itself.
 */
public class DriverRegistry {
  /** The JDBC driver of the SQLite cache database. */
  public static final DriverEntry sqlite = new DriverEntry("SQLite", "org.sqlite.JDBC");

  private static final DriverRegistry instance = new DriverRegistry();

  private final Hashtable<String, Hashtable<String, Object>> settingsCache = new Hashtable<String, Hashtable<String, Object>>();

  public static DriverRegistry getInstance() {
    return instance;
  }

  /**
   * The settings last used for this settings text, or null when none were built for it yet.
   */
  public Hashtable<String, Object> getCachedSettings(String settings) {
    if (settings == null) {
      return null;
    }
    Hashtable<String, Object> cached = this.settingsCache.get(settings);
    return (cached == null) ? null : new Hashtable<String, Object>(cached);
  }

  /**
   * Creates the connection of the named driver edition from the settings cached for location plus
   * props (props win), opens it and returns it; the settings are cached once it opened. With connection pooling on, the connection comes
   * from the pool of these settings.
   */
  public JsonConnection createSettings(final String name, String location, Hashtable props) throws Exception {
    final Hashtable<String, Object> settings = new Hashtable<String, Object>();
    Hashtable<String, Object> cached = getCachedSettings(location);
    if (cached != null) {
      settings.putAll(cached);
    }
    for (Object key : props.keySet()) {
      Object value = props.get(key);
      if (key != null && value != null) {
        settings.put(key.toString(), value);
      }
    }
    JsonConnection connection = ConnectionManager.getInstance().getConnection(poolKey(name, settings), settings, () -> open(name, settings));
    if (location != null) {
      this.settingsCache.put(location, new Hashtable<String, Object>(settings));
    }
    return connection;
  }

  private static JsonConnection open(String name, Map<String, Object> settings) throws Exception {
    JsonConnection connection = new JsonDriverConnection(name);
    for (Map.Entry<String, Object> e : settings.entrySet()) {
      connection.setPropertyValue(e.getKey(), e.getValue());
    }
    try {
      connection.open();
    } catch (Exception e) {
      try {
        connection.close();
      } catch (Exception ignored) {
      }
      throw e;
    }
    return connection;
  }

  /**
   * The edition name and the text settings in key order: connections of equal settings share a
   * pool.
   */
  private static String poolKey(String name, Map<String, Object> settings) {
    List<String> keys = new ArrayList<String>(settings.keySet());
    Collections.sort(keys);
    StringBuilder key = new StringBuilder(String.valueOf(name));
    for (String k : keys) {
      Object v = settings.get(k);
      if (v instanceof String) {
        key.append(';').append(k).append('=').append(v);
      }
    }
    return key.toString();
  }
}
