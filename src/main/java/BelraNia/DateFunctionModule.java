package BelraNia;

import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * DATEADD(part, number, date) and DATEDIFF(part, start, end) for the parts year (yy, yyyy),
 * quarter (qq), month (mm, m), day (dd, d), week (wk, ww), hour (hh), minute (mi, n),
 * second (ss, s) and millisecond (ms). DATEDIFF counts the part boundaries crossed.
 */
class DateFunctionModule extends FunctionModule {
  DateFunctionModule() {
    add(new Function("DATEADD", Types.TIMESTAMP, 3, 3) {
      protected Object apply(Object[] a) throws Exception {
        if (a[1] == null || a[2] == null) {
          return null;
        }
        long n = SqlValues.toNumber(a[1]).longValue();
        LocalDateTime d = SqlValues.toTimestamp(a[2]).toLocalDateTime();
        String part = part(a[0]);
        if (part.equals("quarter")) {
          return Timestamp.valueOf(d.plusMonths(3 * n));
        }
        if (part.equals("week")) {
          return Timestamp.valueOf(d.plusWeeks(n));
        }
        return Timestamp.valueOf(d.plus(n, unit(part)));
      }
    });
    add(new Function("DATEDIFF", Types.INTEGER, 3, 3) {
      protected Object apply(Object[] a) throws Exception {
        if (a[1] == null || a[2] == null) {
          return null;
        }
        LocalDateTime s = SqlValues.toTimestamp(a[1]).toLocalDateTime();
        LocalDateTime e = SqlValues.toTimestamp(a[2]).toLocalDateTime();
        String part = part(a[0]);
        long diff;
        if (part.equals("year")) {
          diff = e.getYear() - s.getYear();
        } else if (part.equals("quarter")) {
          diff = (e.getYear() * 4L + (e.getMonthValue() - 1) / 3) - (s.getYear() * 4L + (s.getMonthValue() - 1) / 3);
        } else if (part.equals("month")) {
          diff = (e.getYear() * 12L + e.getMonthValue()) - (s.getYear() * 12L + s.getMonthValue());
        } else if (part.equals("week")) {
          diff = ChronoUnit.DAYS.between(s.toLocalDate(), e.toLocalDate()) / 7;
        } else {
          ChronoUnit u = unit(part);
          diff = u.between(s.truncatedTo(u == ChronoUnit.MILLIS ? ChronoUnit.MILLIS : u), e.truncatedTo(u == ChronoUnit.MILLIS ? ChronoUnit.MILLIS : u));
        }
        return Integer.valueOf((int) diff);
      }
    });
  }

  private static String part(Object p) throws JsonException {
    String s = p == null ? "" : SqlValues.toText(p).toLowerCase(Locale.ENGLISH);
    if (s.equals("year") || s.equals("yy") || s.equals("yyyy")) {
      return "year";
    }
    if (s.equals("quarter") || s.equals("qq") || s.equals("q")) {
      return "quarter";
    }
    if (s.equals("month") || s.equals("mm") || s.equals("m")) {
      return "month";
    }
    if (s.equals("week") || s.equals("wk") || s.equals("ww")) {
      return "week";
    }
    if (s.equals("day") || s.equals("dd") || s.equals("d")) {
      return "day";
    }
    if (s.equals("hour") || s.equals("hh")) {
      return "hour";
    }
    if (s.equals("minute") || s.equals("mi") || s.equals("n")) {
      return "minute";
    }
    if (s.equals("second") || s.equals("ss") || s.equals("s")) {
      return "second";
    }
    if (s.equals("millisecond") || s.equals("ms")) {
      return "millisecond";
    }
    throw new JsonException("Function", "Unknown date part [" + s + "].");
  }

  private static ChronoUnit unit(String part) {
    switch (part) {
    case "year":
      return ChronoUnit.YEARS;
    case "month":
      return ChronoUnit.MONTHS;
    case "day":
      return ChronoUnit.DAYS;
    case "hour":
      return ChronoUnit.HOURS;
    case "minute":
      return ChronoUnit.MINUTES;
    case "second":
      return ChronoUnit.SECONDS;
    default:
      return ChronoUnit.MILLIS;
    }
  }
}
