package BelraNia;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The scalar functions the engine computes itself when the connection's registry has none of the
 * name: text (UPPER, LOWER, LEN, LENGTH, TRIM, LTRIM, RTRIM, CONCAT, REPLACE, CHARINDEX), null
 * handling (COALESCE, ISNULL, IFNULL, NULLIF, IIF), numbers (ABS, ROUND, FLOOR, POWER) and dates
 * (NOW, CURRENT_TIMESTAMP, YEAR, MONTH, DAY).
 */
final class EngineFunctions {
  private static final Hashtable<String, EventHandler> functions = new Hashtable<String, EventHandler>();

  private EngineFunctions() {
  }

  /** The function of the name (any case), or null. */
  static EventHandler find(String name) {
    return functions.get(name.toUpperCase(Locale.ENGLISH));
  }

  /** A function of the engine: registered under its name when made. */
  private abstract static class Fn extends FunctionModule.Function {
    Fn(String name, int type, int minArgs, int maxArgs) {
      super(name, type, minArgs, maxArgs);
      functions.put(name, this);
    }
  }

  private static String text(Object v) {
    return SqlValues.toText(v);
  }

  private static BigDecimal number(Object v) throws JsonException {
    try {
      return SqlValues.toNumber(v);
    } catch (RuntimeException e) {
      throw new JsonException("Function", "[" + text(v) + "] is not a number.");
    }
  }

  /** The number in the kind of its argument: integers stay integers, floating values doubles. */
  private static Object like(Object arg, BigDecimal n) {
    if (arg instanceof Integer || arg instanceof Long) {
      return arg instanceof Integer ? (Object) Integer.valueOf(n.intValue()) : Long.valueOf(n.longValue());
    }
    if (arg instanceof Double || arg instanceof Float) {
      return Double.valueOf(n.doubleValue());
    }
    return n;
  }

  static {
    new Fn("UPPER", Types.VARCHAR, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : text(a[0]).toUpperCase();
      }
    };
    new Fn("LOWER", Types.VARCHAR, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : text(a[0]).toLowerCase();
      }
    };
    new Fn("LEN", Types.INTEGER, 1, 1) {
      protected Object apply(Object[] a) {
        // trailing blanks are not counted
        return a[0] == null ? null : Integer.valueOf(text(a[0]).replaceAll(" +$", "").length());
      }
    };
    new Fn("LENGTH", Types.INTEGER, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : Integer.valueOf(text(a[0]).length());
      }
    };
    new Fn("TRIM", Types.VARCHAR, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : text(a[0]).trim();
      }
    };
    new Fn("LTRIM", Types.VARCHAR, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : text(a[0]).replaceAll("^\\s+", "");
      }
    };
    new Fn("RTRIM", Types.VARCHAR, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : text(a[0]).replaceAll("\\s+$", "");
      }
    };
    new Fn("CONCAT", Types.VARCHAR, 1, Integer.MAX_VALUE) {
      protected Object apply(Object[] a) {
        // null arguments count as empty text
        StringBuilder sb = new StringBuilder();
        for (Object v : a) {
          if (v != null) {
            sb.append(text(v));
          }
        }
        return sb.toString();
      }
    };
    new Fn("REPLACE", Types.VARCHAR, 3, 3) {
      protected Object apply(Object[] a) {
        return a[0] == null || a[1] == null || a[2] == null ? null : text(a[0]).replace(text(a[1]), text(a[2]));
      }
    };
    new Fn("CHARINDEX", Types.INTEGER, 2, 3) {
      protected Object apply(Object[] a) throws Exception {
        if (a[0] == null || a[1] == null) {
          return null;
        }
        int start = a.length > 2 && a[2] != null ? Math.max(number(a[2]).intValue() - 1, 0) : 0;
        return Integer.valueOf(text(a[1]).indexOf(text(a[0]), start) + 1);
      }
    };
    new Fn("COALESCE", Types.VARCHAR, 1, Integer.MAX_VALUE) {
      protected Object apply(Object[] a) {
        for (Object v : a) {
          if (v != null) {
            return v;
          }
        }
        return null;
      }
    };
    new Fn("ISNULL", Types.VARCHAR, 2, 2) {
      protected Object apply(Object[] a) {
        return a[0] != null ? a[0] : a[1];
      }
    };
    new Fn("IFNULL", Types.VARCHAR, 2, 2) {
      protected Object apply(Object[] a) {
        return a[0] != null ? a[0] : a[1];
      }
    };
    new Fn("NULLIF", Types.VARCHAR, 2, 2) {
      protected Object apply(Object[] a) {
        return a[0] != null && Integer.valueOf(0).equals(SqlValues.compare(a[0], a[1])) ? null : a[0];
      }
    };
    new Fn("IIF", Types.VARCHAR, 3, 3) {
      protected Object apply(Object[] a) throws Exception {
        return Boolean.TRUE.equals(ExpressionCompiler.toTruth(a[0])) ? a[1] : a[2];
      }
    };
    new Fn("ABS", Types.DECIMAL, 1, 1) {
      protected Object apply(Object[] a) throws Exception {
        return a[0] == null ? null : like(a[0], number(a[0]).abs());
      }
    };
    new Fn("ROUND", Types.DECIMAL, 1, 2) {
      protected Object apply(Object[] a) throws Exception {
        if (a[0] == null) {
          return null;
        }
        int digits = a.length > 1 && a[1] != null ? number(a[1]).intValue() : 0;
        return like(a[0], number(a[0]).setScale(digits, RoundingMode.HALF_UP));
      }
    };
    new Fn("FLOOR", Types.DECIMAL, 1, 1) {
      protected Object apply(Object[] a) throws Exception {
        return a[0] == null ? null : like(a[0], number(a[0]).setScale(0, RoundingMode.FLOOR));
      }
    };
    new Fn("POWER", Types.DOUBLE, 2, 2) {
      protected Object apply(Object[] a) throws Exception {
        return a[0] == null || a[1] == null ? null : Double.valueOf(Math.pow(number(a[0]).doubleValue(), number(a[1]).doubleValue()));
      }
    };
    new Fn("NOW", Types.TIMESTAMP, 0, 0) {
      protected Object apply(Object[] a) {
        return new java.sql.Timestamp(System.currentTimeMillis());
      }
    };
    new Fn("CURRENT_TIMESTAMP", Types.TIMESTAMP, 0, 0) {
      protected Object apply(Object[] a) {
        return new java.sql.Timestamp(System.currentTimeMillis());
      }
    };
    new Fn("YEAR", Types.INTEGER, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : Integer.valueOf(SqlValues.toTimestamp(a[0]).toLocalDateTime().getYear());
      }
    };
    new Fn("MONTH", Types.INTEGER, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : Integer.valueOf(SqlValues.toTimestamp(a[0]).toLocalDateTime().getMonthValue());
      }
    };
    new Fn("DAY", Types.INTEGER, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : Integer.valueOf(SqlValues.toTimestamp(a[0]).toLocalDateTime().getDayOfMonth());
      }
    };
  }
}
