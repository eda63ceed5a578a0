package BelraNia;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.Base64;

/**
 * Converts the text form of a value into the Java value of a SQL type. DEFAULT reads the invariant
 * forms: numbers with a dot, booleans as true/false (or 1/0), dates as yyyy-mm-dd, times as
 * hh:mm:ss, timestamps as yyyy-mm-dd hh:mm:ss[.f] (a 'T' may separate date and time), binary as
 * base64. Text types stay text.
 */
public class LocaleFormat {
  public static final LocaleFormat DEFAULT = new LocaleFormat();

  /**
   * The value of the text as the SQL type; null stays null. A scale of zero or more rounds
   * DECIMAL and NUMERIC values to that scale (half up). Text that does not read as the type fails
   * with the parse error of the JDK.
   */
  public Object convert(String text, int sqlType, int scale) {
    if (text == null) {
      return null;
    }
    String s = text.trim();
    switch (sqlType) {
      case Types.BIT:
      case Types.BOOLEAN:
        return Boolean.valueOf("1".equals(s) || "true".equalsIgnoreCase(s));
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
        return Integer.valueOf(new BigDecimal(s).intValueExact());
      case Types.BIGINT:
        return Long.valueOf(new BigDecimal(s).longValueExact());
      case Types.REAL:
        return Float.valueOf(s);
      case Types.FLOAT:
      case Types.DOUBLE:
        return Double.valueOf(s);
      case Types.DECIMAL:
      case Types.NUMERIC: {
        BigDecimal d = new BigDecimal(s);
        return scale >= 0 ? d.setScale(scale, RoundingMode.HALF_UP) : d;
      }
      case Types.DATE:
        return java.sql.Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
      case Types.TIME:
        return java.sql.Time.valueOf(s.length() > 8 ? s.substring(0, 8) : s);
      case Types.TIMESTAMP: {
        String t = s.replace('T', ' ');
        if (t.length() == 10) {
          t = t + " 00:00:00";
        }
        return java.sql.Timestamp.valueOf(t);
      }
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        return Base64.getDecoder().decode(s);
      default:
        return text;
    }
  }
}
