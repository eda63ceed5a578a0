package BelraNia;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Hashtable;

/**
 * Works out the type of each column from the values scanned: boolean, integer, long, double,
 * date and datetime (when date detection is on), else string. Every value widens the column's type
 * as far as needed (integer to long to double; date to datetime; any other mix to string); empty
 * values leave it as it is. The size of a column is the length of its longest value.
 */
public class ColumnTypeTracker {

  private final boolean detectDates;
  private final Hashtable<String, String> types = new Hashtable<String, String>();
  private final Hashtable<String, Integer> sizes = new Hashtable<String, Integer>();
  private final Hashtable<String, String> fixed = new Hashtable<String, String>();

  public ColumnTypeTracker(boolean detectDates) {
    this.detectDates = detectDates;
  }

  /** The type of the column so far; string for a column with no values yet. */
  public String getType(String column) {
    String t = this.types.get(column);
    return t == null ? "string" : t;
  }

  /** Fixes the column's type, whatever values come later may suggest. */
  public void setType(String column, String type) {
    this.types.put(column, type);
    this.fixed.put(column, type);
  }

  public int getSize(String column) {
    Integer s = this.sizes.get(column);
    return s == null ? 0 : s.intValue();
  }

  /** Takes one more value of the column into account; returns the column's type after it. */
  public String detectType(String column, String value) {
    if (value == null || value.length() == 0) {
      return getType(column);
    }
    Integer size = this.sizes.get(column);
    if (size == null || size.intValue() < value.length()) {
      this.sizes.put(column, Integer.valueOf(value.length()));
    }
    if (this.fixed.containsKey(column)) {
      return getType(column);
    }
    String valueType = typeOf(value);
    String old = this.types.get(column);
    String type = old == null ? valueType : widen(old, valueType);
    this.types.put(column, type);
    return type;
  }

  private String typeOf(String v) {
    if (v.equals("true") || v.equals("false")) {
      return "boolean";
    }
    if (v.matches("-?[0-9]+")) {
      try {
        Integer.parseInt(v);
        return "integer";
      } catch (NumberFormatException e) {
        try {
          Long.parseLong(v);
          return "long";
        } catch (NumberFormatException e2) {
          return "string";
        }
      }
    }
    if (v.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
      return "double";
    }
    if (this.detectDates) {
      try {
        LocalDate.parse(v);
        return "date";
      } catch (DateTimeParseException e) {
        // not a date
      }
      try {
        LocalDateTime.parse(v);
        return "datetime";
      } catch (DateTimeParseException e) {
        // not a local date-time
      }
      try {
        OffsetDateTime.parse(v);
        return "datetime";
      } catch (DateTimeParseException e) {
        // not a date-time with an offset
      }
    }
    return "string";
  }

  private static String widen(String a, String b) {
    if (a.equals(b)) {
      return a;
    }
    if (isWhole(a) && isWhole(b)) {
      return "long";
    }
    if ((isWhole(a) || a.equals("double")) && (isWhole(b) || b.equals("double"))) {
      return "double";
    }
    if ((a.equals("date") || a.equals("datetime")) && (b.equals("date") || b.equals("datetime"))) {
      return "datetime";
    }
    return "string";
  }

  private static boolean isWhole(String t) {
    return t.equals("integer") || t.equals("long");
  }
}
