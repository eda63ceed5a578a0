package BelraNia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * A plain in-memory ConnectionProperties: names keep the spelling they were first set with and are
 * matched without regard to case.
 */
public class PropertyRow implements ConnectionProperties {

  private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
  private final LinkedHashMap<String, ArrayList<String>> values = new LinkedHashMap<String, ArrayList<String>>();

  private static String key(String name) {
    return name == null ? "" : name.toLowerCase(Locale.ENGLISH);
  }

  @Override
  public String get(String name) {
    return getAt(name, 0);
  }

  @Override
  public String getAt(String name, int index) {
    ArrayList<String> v = this.values.get(key(name));
    return v == null || index < 0 || index >= v.size() ? null : v.get(index);
  }

  @Override
  public int count(String name) {
    ArrayList<String> v = this.values.get(key(name));
    return v == null ? 0 : v.size();
  }

  @Override
  public void setValue(String name, String value) {
    String k = key(name);
    if (value == null) {
      this.values.remove(k);
      this.names.remove(k);
      return;
    }
    ArrayList<String> v = new ArrayList<String>();
    v.add(value);
    if (!this.names.containsKey(k)) {
      this.names.put(k, name);
    }
    this.values.put(k, v);
  }

  @Override
  public void addValue(String name, String value) {
    String k = key(name);
    if (!this.names.containsKey(k)) {
      this.names.put(k, name);
      this.values.put(k, new ArrayList<String>());
    }
    this.values.get(k).add(value);
  }

  @Override
  public List<String> getNames() {
    return new ArrayList<String>(this.names.values());
  }

  @Override
  public void clear() {
    this.names.clear();
    this.values.clear();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (String k : this.names.keySet()) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(this.names.get(k)).append('=').append(this.values.get(k));
    }
    return sb.toString();
  }
}
