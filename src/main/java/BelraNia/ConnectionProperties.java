package BelraNia;

import java.util.List;

/**
 * A record of named values: a row of a result, the settings of an operation or a script item.
 * Names are matched without regard to case; a name may hold several values (name#1, name#2 ...).
 */
public interface ConnectionProperties {

  /** The first value of the name, or null. */
  String get(String name);

  /** The value at the zero-based index, or null. */
  String getAt(String name, int index);

  /** The number of values the name holds. */
  int count(String name);

  /** Makes value the only value of the name; null removes the name. */
  void setValue(String name, String value) throws JsonException;

  /** Adds a value after the values the name already holds. */
  void addValue(String name, String value) throws JsonException;

  /** The names, in the order they were first set. */
  List<String> getNames();

  /** Removes every name. */
  void clear();

  /** The first value of the name, or null (get under the name row readers use). */
  default String getValue(String name) {
    return get(name);
  }
}
