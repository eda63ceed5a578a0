package BelraNia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * The options read from the command line by CommandLine.parse: the switches given, the values of
 * the valued options, and the Name=Value connection settings in the order given.
 */
public class CommandLineOptions {
  private final Set<String> switches = new HashSet<String>();
  private final Hashtable<String, String> values = new Hashtable<String, String>();
  private final List<String[]> settings = new ArrayList<String[]>();

  void addSwitch(String name) {
    switches.add(name);
  }

  void setValue(String name, String value) {
    values.put(name, value);
  }

  void addSetting(String name, String value) {
    settings.add(new String[] { name, value });
  }

  /** True when the switch or the valued option was given. */
  public boolean has(String name) {
    return switches.contains(name) || values.containsKey(name);
  }

  /** The value of a valued option, or the default when it was not given. */
  public String get(String name, String defaultValue) {
    String value = values.get(name);
    return value == null ? defaultValue : value;
  }

  /** The Name=Value connection settings, each a {name, value} pair. */
  public List<String[]> getSettings() {
    return settings;
  }
}
