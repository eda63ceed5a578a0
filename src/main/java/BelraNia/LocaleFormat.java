package BelraNia;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.sql.Types;
import java.util.Base64;
import java.util.Locale;

/**
 * Converts the text form of a value into the Java value of a SQL type. DEFAULT reads the invariant
 * forms: numbers with a dot, booleans as true/false (or 1/0), dates as yyyy-mm-dd, times as
 * hh:mm:ss, timestamps as yyyy-mm-dd hh:mm:ss[.f] (a 'T' may separate date and time), binary as
 * base64. Text types stay text. With a locale set, numbers are read with that locale's decimal and
 * grouping separators.
 */
public class LocaleFormat {
  public static final LocaleFormat DEFAULT = new LocaleFormat();

  private Locale locale = null;

  /** The locale numbers are read with; null reads the invariant form. */
  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  /** The locale of the name: "Current" is the locale of the machine, others as getCultureLocale. */
  public static Locale getLocale(String name) {
    if ("Current".equalsIgnoreCase(name)) {
      return Locale.getDefault();
    }
    return getCultureLocale(name);
  }

  /** The locale of a culture name such as en-US (or en_US); an empty name is the machine's locale. */
  public static Locale getCultureLocale(String culture) {
    if (culture == null || culture.trim().length() == 0) {
      return Locale.getDefault();
    }
    return Locale.forLanguageTag(culture.trim().replace('_', '-'));
  }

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
    String n = number(s);
    switch (sqlType) {
      case Types.BIT:
      case Types.BOOLEAN:
        return Boolean.valueOf("1".equals(s) || "true".equalsIgnoreCase(s));
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
        return Integer.valueOf(new BigDecimal(n).intValueExact());
      case Types.BIGINT:
        return Long.valueOf(new BigDecimal(n).longValueExact());
      case Types.REAL:
        return Float.valueOf(n);
      case Types.FLOAT:
      case Types.DOUBLE:
        return Double.valueOf(n);
      case Types.DECIMAL:
      case Types.NUMERIC: {
        BigDecimal d = new BigDecimal(n);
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

  /** The number text in the invariant form: the locale's grouping separators dropped, its decimal separator a dot. */
  private String number(String s) {
    if (this.locale == null) {
      return s;
    }
    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(this.locale);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == symbols.getGroupingSeparator()) {
        continue;
      }
      sb.append(c == symbols.getDecimalSeparator() ? '.' : c);
    }
    return sb.toString();
  }
}
