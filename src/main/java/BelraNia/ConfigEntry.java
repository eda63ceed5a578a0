package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A script item: named, multi-valued attributes (name#1, name#2 ...) plus the namespace prefixes
 * its attribute names use. In replace mode, attributes added as a set replace the values a name
 * already holds instead of adding to them.
 */
public class ConfigEntry extends PropertyRow {

  private String name = null;
  private boolean replace = false;
  private final Hashtable<String, String> namespaces = new Hashtable<String, String>();

  public ConfigEntry() {
  }

  public ConfigEntry(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setReplace(boolean replace) {
    this.replace = replace;
  }

  /**
   * Adds (name, value) pairs in order. In replace mode the first pair of a name replaces what the
   * name held; later pairs of the same set add to it, so a set can carry several values of one name.
   */
  public void addAttributes(List<String[]> attributes) {
    ArrayList<String> replaced = new ArrayList<String>();
    for (String[] pair : attributes) {
      String key = pair[0].toLowerCase();
      if (this.replace && !replaced.contains(key)) {
        replaced.add(key);
        super.setValue(pair[0], null);
      }
      super.addValue(pair[0], pair[1]);
    }
  }

  /** Declares namespace prefixes (prefix to uri) used by the attribute names. */
  public void addNamespaces(Map<String, String> ns) {
    if (ns != null) {
      this.namespaces.putAll(ns);
    }
  }

  /** The uri declared for a prefix, or null. */
  public String getNamespace(String prefix) {
    return this.namespaces.get(prefix);
  }

  @Override
  public void clear() {
    super.clear();
    this.namespaces.clear();
  }
}
