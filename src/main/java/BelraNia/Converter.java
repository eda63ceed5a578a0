package BelraNia;

import java.util.Date;

/**
 * Converts function argument values (numbers, strings, booleans, dates) to the type a function
 * works with; a value that does not convert gives the default passed in.
 */
public class Converter {

  public static int toInt(Object value, int defaultValue) {
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    if (value instanceof Boolean) {
      return ((Boolean) value) ? 1 : 0;
    }
    if (value instanceof String) {
      String s = ((String) value).trim();
      try {
        return Integer.parseInt(s);
      } catch (NumberFormatException e) {
        try {
          return (int) Double.parseDouble(s);
        } catch (NumberFormatException e2) {
          return defaultValue;
        }
      }
    }
    return defaultValue;
  }

  public static double toDouble(Object value, double defaultValue) {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof Boolean) {
      return ((Boolean) value) ? 1.0 : 0.0;
    }
    if (value instanceof String) {
      try {
        return Double.parseDouble(((String) value).trim());
      } catch (NumberFormatException e) {
        return defaultValue;
      }
    }
    return defaultValue;
  }

  public static String toStringValue(Object value, String defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    if (value instanceof Date) {
      return new DateTime((Date) value).toString();
    }
    return value.toString();
  }

  /**
   * A DateTime as it is, a Date as local time, a string parsed as a date-time; anything else, or a
   * string that does not parse, gives the default.
   */
  public static DateTime toDateTime(Object value, DateTime defaultValue) {
    if (value instanceof DateTime) {
      return (DateTime) value;
    }
    if (value instanceof Date) {
      return new DateTime((Date) value);
    }
    if (value instanceof String) {
      try {
        return DateTime.parse((String) value);
      } catch (IllegalArgumentException e) {
        return defaultValue;
      }
    }
    return defaultValue;
  }

  /**
   * The text of a number: an integral value without fraction ("3"), any other as plain decimal
   * digits ("2.5"); NaN and infinities as Java writes them.
   */
  public static String formatNumber(double value) {
    if (Double.isNaN(value) || Double.isInfinite(value)) {
      return Double.toString(value);
    }
    if (value == Math.rint(value) && Math.abs(value) < 1e15) {
      return Long.toString((long) value);
    }
    return java.math.BigDecimal.valueOf(value).toPlainString();
  }
}
