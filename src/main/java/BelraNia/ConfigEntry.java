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
        // setValue keeps the name at its place, so the item's positions stay those of earlier sets
        super.setValue(pair[0], pair[1]);
        continue;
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

  @Override
  public void clear() {
    super.clear();
    this.namespaces.clear();
  }

  /** The names, each with its zero-based position in the item. */
  public Hashtable<String, Integer> getColumns() {
    Hashtable<String, Integer> columns = new Hashtable<String, Integer>();
    List<String> names = getNames();
    for (int i = 0; i < names.size(); i++) {
      columns.put(names.get(i), Integer.valueOf(i));
    }
    return columns;
  }

  /** The number of values of the name at the position. */
  public int getValueCount(int column) {
    List<String> names = getNames();
    return column < 0 || column >= names.size() ? 0 : count(names.get(column));
  }

  /** The value at the index of the name at the position, or null. */
  public String getValue(int column, int index) {
    List<String> names = getNames();
    return column < 0 || column >= names.size() ? null : getAt(names.get(column), index);
  }

  /**
   * The names that match the pattern, in order: "prefix:*" gives the names with that prefix, "*"
   * every name, any other pattern the name itself when present. Names compare without regard to
   * case.
   */
  public String[] getKeys(String pattern) {
    ArrayList<String> keys = new ArrayList<String>();
    String p = pattern == null ? "*" : pattern.toLowerCase();
    for (String n : getNames()) {
      String l = n.toLowerCase();
      if (p.equals("*") || (p.endsWith("*") && l.startsWith(p.substring(0, p.length() - 1))) || l.equals(p)) {
        keys.add(n);
      }
    }
    return keys.toArray(new String[0]);
  }

  /** Adds every value of the row, as a set (so in replace mode a name's values are replaced). */
  public void copyFrom(ConnectionProperties row) {
    List<String[]> pairs = new ArrayList<String[]>();
    for (String n : row.getNames()) {
      for (int i = 0; i < row.count(n); i++) {
        pairs.add(new String[] { n, row.getAt(n, i) });
      }
    }
    addAttributes(pairs);
  }
}
