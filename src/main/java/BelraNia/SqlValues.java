package BelraNia;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Locale;

/**
 * The value rules of the engine: the SQL type of a value, conversion to a type, comparison (numbers
 * by value, dates by instant, text without regard to case is not done: text compares as written),
 * truth of a condition value and arithmetic.
 */
final class SqlValues {
  private SqlValues() {
  }

  /** The java.sql.Types code of a value; VARCHAR for text and anything unknown. */
  static int typeOf(Object v) {
    if (v == null) {
      return Types.NULL;
    }
    if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
      return Types.INTEGER;
    }
    if (v instanceof Long || v instanceof BigInteger) {
      return Types.BIGINT;
    }
    if (v instanceof Double || v instanceof Float) {
      return Types.DOUBLE;
    }
    if (v instanceof BigDecimal) {
      return Types.DECIMAL;
    }
    if (v instanceof Boolean) {
      return Types.BOOLEAN;
    }
    if (v instanceof java.sql.Date) {
      return Types.DATE;
    }
    if (v instanceof java.sql.Time) {
      return Types.TIME;
    }
    if (v instanceof Date || v instanceof DateTime) {
      return Types.TIMESTAMP;
    }
    if (v instanceof byte[]) {
      return Types.VARBINARY;
    }
    return Types.VARCHAR;
  }

  /** The type of a CAST type name such as INT, VARCHAR(20) or DATETIME. */
  static int typeOfName(String name) {
    String n = name.toUpperCase(Locale.ENGLISH).trim();
    int p = n.indexOf('(');
    if (p >= 0) {
      n = n.substring(0, p).trim();
    }
    if (n.equals("INT") || n.equals("INTEGER") || n.equals("SMALLINT") || n.equals("TINYINT")) {
      return Types.INTEGER;
    }
    if (n.equals("BIGINT") || n.equals("LONG")) {
      return Types.BIGINT;
    }
    if (n.equals("FLOAT") || n.equals("DOUBLE") || n.equals("REAL")) {
      return Types.DOUBLE;
    }
    if (n.equals("DECIMAL") || n.equals("NUMERIC") || n.equals("MONEY") || n.equals("NUMBER")) {
      return Types.DECIMAL;
    }
    if (n.equals("BIT") || n.equals("BOOL") || n.equals("BOOLEAN")) {
      return Types.BOOLEAN;
    }
    if (n.equals("DATE")) {
      return Types.DATE;
    }
    if (n.equals("TIME")) {
      return Types.TIME;
    }
    if (n.startsWith("DATETIME") || n.equals("TIMESTAMP")) {
      return Types.TIMESTAMP;
    }
    if (n.endsWith("BINARY")) {
      return Types.VARBINARY;
    }
    return Types.VARCHAR;
  }

  /** The value converted to the type; null stays null. */
  static Object convert(Object v, int type) throws JsonException {
    if (v == null) {
      return null;
    }
    try {
      switch (type) {
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.TINYINT:
        return v instanceof Boolean ? Integer.valueOf((Boolean) v ? 1 : 0) : Integer.valueOf(toNumber(v).intValue());
      case Types.BIGINT:
        return v instanceof Boolean ? Long.valueOf((Boolean) v ? 1 : 0) : Long.valueOf(toNumber(v).longValue());
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
        return Double.valueOf(toNumber(v).doubleValue());
      case Types.DECIMAL:
      case Types.NUMERIC:
        return toNumber(v);
      case Types.BOOLEAN:
      case Types.BIT:
        return toBoolean(v);
      case Types.DATE:
        return java.sql.Date.valueOf(toTimestamp(v).toLocalDateTime().toLocalDate());
      case Types.TIME:
        return java.sql.Time.valueOf(toTimestamp(v).toLocalDateTime().toLocalTime());
      case Types.TIMESTAMP:
        return toTimestamp(v);
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NVARCHAR:
        return toText(v);
      default:
        return v;
      }
    } catch (RuntimeException e) {
      throw new JsonException("Engine", "Cannot convert [" + toText(v) + "] to the type " + type + ".", e);
    }
  }

  static String toText(Object v) {
    if (v == null) {
      return null;
    }
    if (v instanceof BigDecimal) {
      return ((BigDecimal) v).toPlainString();
    }
    if (v instanceof DateTime) {
      return ((DateTime) v).format("yyyy-MM-dd HH:mm:ss");
    }
    if (v instanceof java.sql.Date || v instanceof java.sql.Time) {
      return v.toString();
    }
    if (v instanceof Date) {
      return new DateTime((Date) v).format("yyyy-MM-dd HH:mm:ss");
    }
    return v.toString();
  }

  static BigDecimal toNumber(Object v) {
    if (v instanceof BigDecimal) {
      return (BigDecimal) v;
    }
    if (v instanceof Double || v instanceof Float) {
      return new BigDecimal(((Number) v).doubleValue(), MathContext.DECIMAL64);
    }
    if (v instanceof Number) {
      return new BigDecimal(v.toString());
    }
    if (v instanceof Boolean) {
      return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
    }
    return new BigDecimal(v.toString().trim());
  }

  static Boolean toBoolean(Object v) {
    if (v == null) {
      return null;
    }
    if (v instanceof Boolean) {
      return (Boolean) v;
    }
    if (v instanceof Number) {
      return ((Number) v).doubleValue() != 0;
    }
    String s = v.toString().trim();
    if (s.equalsIgnoreCase("true") || s.equals("1")) {
      return Boolean.TRUE;
    }
    if (s.equalsIgnoreCase("false") || s.equals("0")) {
      return Boolean.FALSE;
    }
    throw new IllegalArgumentException(s);
  }

  static Timestamp toTimestamp(Object v) {
    if (v instanceof Timestamp) {
      return (Timestamp) v;
    }
    if (v instanceof Date) {
      return new Timestamp(((Date) v).getTime());
    }
    DateTime dt = v instanceof DateTime ? (DateTime) v : DateTime.parse(v.toString());
    return Timestamp.valueOf(dt.format("yyyy-MM-dd HH:mm:ss.fff"));
  }

  private static boolean isDate(Object v) {
    return v instanceof Date || v instanceof DateTime;
  }

  /**
   * The order of two values, or null when either is null. Numbers compare by value (text that
   * reads as a number too), dates by instant (text read as a date), booleans as booleans, and the
   * rest as text.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  static Integer compare(Object a, Object b) {
    if (a == null || b == null) {
      return null;
    }
    if (a instanceof AbstractFunction || b instanceof AbstractFunction) {
      // a relative date (TODAY ...) is its range: a value before it, in it, or at its upper bound or after
      AbstractFunction range = (AbstractFunction) (b instanceof AbstractFunction ? b : a);
      Object v = range == b ? a : b;
      int c = compare(v, range.getLowerBound().getValue().getValue()) < 0 ? -1
          : compare(v, range.getUpperBound().getValue().getValue()) >= 0 ? 1 : 0;
      return range == b ? c : -c;
    }
    if (a instanceof Number || b instanceof Number) {
      try {
        return toNumber(a).compareTo(toNumber(b));
      } catch (RuntimeException e) {
        return toText(a).compareTo(toText(b));
      }
    }
    if (isDate(a) || isDate(b)) {
      try {
        return toTimestamp(a).compareTo(toTimestamp(b));
      } catch (RuntimeException e) {
        return toText(a).compareTo(toText(b));
      }
    }
    if (a instanceof Boolean || b instanceof Boolean) {
      try {
        return toBoolean(a).compareTo(toBoolean(b));
      } catch (RuntimeException e) {
        return toText(a).compareTo(toText(b));
      }
    }
    if (a instanceof Comparable && a.getClass() == b.getClass()) {
      return ((Comparable) a).compareTo(b);
    }
    return toText(a).compareTo(toText(b));
  }

  /** a op b for + - * / %; text joins by + or ||; null when either side is null. */
  static Object arithmetic(String op, Object a, Object b) throws JsonException {
    if (a == null || b == null) {
      return null;
    }
    if (op.equals("||") || (op.equals("+") && (a instanceof String || b instanceof String) && !(isNumeric(a) && isNumeric(b)))) {
      return toText(a) + toText(b);
    }
    if (op.equals("+") && isDate(a) && b instanceof Number) {
      return new Timestamp(toTimestamp(a).getTime() + Math.round(((Number) b).doubleValue() * 86400000d));
    }
    if (op.equals("-") && isDate(a) && b instanceof Number) {
      return new Timestamp(toTimestamp(a).getTime() - Math.round(((Number) b).doubleValue() * 86400000d));
    }
    BigDecimal x;
    BigDecimal y;
    try {
      x = toNumber(a);
      y = toNumber(b);
    } catch (RuntimeException e) {
      throw new JsonException("Engine", "Cannot apply [" + op + "] to [" + toText(a) + "] and [" + toText(b) + "].");
    }
    boolean integral = isIntegral(a) && isIntegral(b);
    boolean floating = a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float;
    BigDecimal r;
    switch (op.charAt(0)) {
    case '+':
      r = x.add(y);
      break;
    case '-':
      r = x.subtract(y);
      break;
    case '*':
      r = x.multiply(y);
      break;
    case '/':
      if (y.signum() == 0) {
        throw new JsonException("Engine", "Division by zero.");
      }
      r = integral ? new BigDecimal(x.toBigInteger().divide(y.toBigInteger())) : x.divide(y, MathContext.DECIMAL64);
      break;
    default:
      if (y.signum() == 0) {
        throw new JsonException("Engine", "Division by zero.");
      }
      r = x.remainder(y);
    }
    if (integral && r.toBigInteger().bitLength() < 64) {
      long l = r.longValue();
      return (a instanceof Long || b instanceof Long || l != (int) l) ? (Object) Long.valueOf(l) : Integer.valueOf((int) l);
    }
    return floating ? (Object) Double.valueOf(r.doubleValue()) : r;
  }

  private static boolean isIntegral(Object v) {
    return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte || v instanceof BigInteger;
  }

  private static boolean isNumeric(Object v) {
    if (v instanceof Number) {
      return true;
    }
    return false;
  }

  /** The type of a + - * / % result of the two types. */
  static int arithmeticType(String op, int a, int b) {
    if (op.equals("||") || (op.equals("+") && (a == Types.VARCHAR || b == Types.VARCHAR))) {
      return Types.VARCHAR;
    }
    if (a == Types.TIMESTAMP || a == Types.DATE) {
      return Types.TIMESTAMP;
    }
    if (a == Types.DOUBLE || b == Types.DOUBLE) {
      return Types.DOUBLE;
    }
    if (a == Types.DECIMAL || b == Types.DECIMAL || a == Types.VARCHAR || b == Types.VARCHAR) {
      return Types.DECIMAL;
    }
    if (a == Types.BIGINT || b == Types.BIGINT) {
      return Types.BIGINT;
    }
    return Types.INTEGER;
  }
}
