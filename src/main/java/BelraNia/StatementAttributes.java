package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings an operation runs with (its inputs, the connection's settings and what it adds for
 * the readers it starts). A name ending in '#' adds a value to the name (elementmappath#), any
 * other name replaces its values; setAt sets one value by its zero-based index.
 */
public class StatementAttributes extends PropertyRow {

  /** Sets the value of the name, or adds it when the name ends with '#'; null removes the name. */
  public void put(String name, String value) {
    if (name.endsWith("#")) {
      if (value != null) {
        addValue(name.substring(0, name.length() - 1), value);
      }
    } else {
      setValue(name, value);
    }
  }

  /** The same as put. */
  public void set(String name, String value) {
    put(name, value);
  }

  /** Sets the value at the zero-based index of the name; missing values before it are "". */
  public void setAt(String name, String value, int index) {
    List<String> values = new ArrayList<String>();
    for (int i = 0; i < count(name); i++) {
      values.add(getAt(name, i));
    }
    while (values.size() <= index) {
      values.add("");
    }
    values.set(index, value == null ? "" : value);
    setValue(name, null);
    for (String v : values) {
      addValue(name, v);
    }
  }

  /** Removes the name. */
  public void remove(String name) {
    setValue(name, null);
  }

  /** Removes the name. */
  public void clear(String name) {
    setValue(name, null);
  }

  /**
   * Copies every value of from into to; with replace the names of from replace their values in
   * to, else names to already holds are left as they are.
   */
  public static void copyAttributes(ConnectionProperties from, ConnectionProperties to, boolean replace)
      throws JsonException {
    if (from == null || to == null) {
      return;
    }
    for (String name : from.getNames()) {
      if (to.count(name) > 0) {
        if (!replace) {
          continue;
        }
        to.setValue(name, null);
      }
      for (int i = 0; i < from.count(name); i++) {
        to.addValue(name, from.getAt(name, i));
      }
    }
  }
}
