package BelraNia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Vector;

/**
 * One run of a script: the ServiceContext its keywords run in, plus what the run is for (the
 * method of the request, or the info mode that only reads rsb:info), the named items (the out
 * items of calls), the objects and settings handed to the operations it calls, and the items it
 * pushed.
 */
public class ScriptRun extends ServiceContext
{
  /** The method the rsb:script blocks are chosen by (GET, POST, MERGE, DELETE); null runs all. */
  public String method = null;

  /** In info mode the run only describes the script: rsb:info gives the items. */
  public boolean infoMode = false;

  /** The items the run pushed. */
  public final List<ConfigEntry> output = new ArrayList<ConfigEntry>();

  /** Items by name: the input item ("_input") and the out items of calls. */
  public final HashMap<String, MetaAttributes> namedItems = new HashMap<String, MetaAttributes>();

  /** Objects handed to the operations: connection, query, parameters ... */
  public final Hashtable<String, Object> objects = new Hashtable<String, Object>();

  /** The connection settings handed to the operations. */
  public ConnectionProperties settings = new PropertyRow();

  /** The runtime the operations' contexts belong to. */
  public ScriptRuntime runtime = new ScriptRuntime(null);

  // The operation rows items were made from, to push them with their names in order.
  private final IdentityHashMap<MetaAttributes, ConfigEntry> origins = new IdentityHashMap<MetaAttributes, ConfigEntry>();

  /** The formatter functions of [attr | name(params)], each named as its description says. */
  private static final String[] FORMATTERS = {
    "BelraNia.ArrayMedianFunction", "BelraNia.Base64Formatter", "BelraNia.CurrencyFunction",
    "BelraNia.DefaultFunction", "BelraNia.EmptyFunction", "BelraNia.RemoveFunction",
    "BelraNia.S3LinkFunction", "BelraNia.StartsWithFunction"
  };

  private static HashMap formatters = null;

  /** The formatters by lower-case name: the name after '|' in the title of each one's rsb:info. */
  private static synchronized HashMap formatters()
  {
    if (formatters == null) {
      HashMap m = new HashMap();
      for (String className : FORMATTERS) {
        try {
          Describable d = (Describable) Class.forName(className).getDeclaredConstructor().newInstance();
          java.util.regex.Matcher t = java.util.regex.Pattern.compile("\\|\\s*([A-Za-z0-9_]+)\\s*\\(").matcher(d.getDescription());
          if (t.find()) {
            m.put(t.group(1).toLowerCase(), d);
          }
        } catch (ReflectiveOperationException | ClassCastException e) {
          // a formatter that cannot be made is not offered
        }
      }
      formatters = m;
    }
    return formatters;
  }

  public ScriptRun(ConfigEntry input)
  {
    this.item = toItem(input);
    this.namedItems.put("_input", this.item);
    this.functions.putAll(formatters());
  }

  /** An item of the script made from a row: every value of every name, in order. */
  public MetaAttributes toItem(ConfigEntry row)
  {
    MetaAttributes m = new MetaAttributes();
    if (row == null) {
      return m;
    }
    for (String name : row.getNames()) {
      for (int i = 0; i < row.count(name); i++) {
        setValue(m, name, row.getAt(name, i), i == 0);
      }
    }
    origins.put(m, row);
    return m;
  }

  /** Sets (replace) or adds a value of the item; names the attribute syntax refuses are kept as they are. */
  public static void setValue(MetaAttributes m, String name, String value, boolean replace)
  {
    try {
      if (replace) {
        m.putValue(name, value);
      } else {
        m.setValue(name, value);
      }
    } catch (ConnectionException e) {
      m.setVectorValue(name, value);
    }
  }

  /** A row made from an item: the names of the row it came from first, in order, then the others. */
  public ConfigEntry toRow(MetaAttributes m) throws JsonException
  {
    ConfigEntry row = new ConfigEntry();
    HashMap values = m.getHashMap();
    HashMap<String, String> seen = new HashMap<String, String>();
    ConfigEntry origin = origins.get(m);
    if (origin != null) {
      for (String name : origin.getNames()) {
        String key = values.containsKey(name) ? name : name.toLowerCase();
        addValues(row, name, (Vector) values.get(key));
        seen.put(key, key);
      }
    }
    for (Object k : values.keySet()) {
      if (!seen.containsKey(k)) {
        addValues(row, (String) k, (Vector) values.get(k));
      }
    }
    return row;
  }

  private static void addValues(ConfigEntry row, String name, Vector v) throws JsonException
  {
    for (int i = 0; v != null && i < v.size(); i++) {
      row.addValue(name, String.valueOf(v.elementAt(i)));
    }
  }

  /** Pushes an item as a row of the run's output. */
  public void push(MetaAttributes m) throws JsonException
  {
    output.add(toRow(m));
  }
}
