package BelraNia;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time of day, in local time or in UTC. Formats use the .NET-style letters (yyyy MM
 * dd HH hh mm ss fff tt ddd dddd zzz K) that the functions pass.
 */
public class DateTime {
  private LocalDateTime value;
  private final boolean utc;

  /** The current local date and time. */
  public DateTime() {
    this(LocalDateTime.now(), false);
  }

  /** The local date and time of a Date. */
  public DateTime(Date date) {
    this(LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault()), false);
  }

  public DateTime(int year, int month, int day) {
    this(year, month, day, 0, 0, 0, 0);
  }

  public DateTime(int year, int month, int day, int hour, int minute, int second) {
    this(year, month, day, hour, minute, second, 0);
  }

  /**
   * Builds a local date and time from its parts; parts out of their range (month 13, Feb 30,
   * hour 24 ...) throw IllegalArgumentException.
   */
  public DateTime(int year, int month, int day, int hour, int minute, int second, int millisecond) {
    try {
      this.value = LocalDateTime.of(year, month, day, hour, minute, second, 0)
          .with(ChronoField.MILLI_OF_SECOND, millisecond);
    } catch (DateTimeException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
    this.utc = false;
  }

  private DateTime(LocalDateTime value, boolean utc) {
    this.value = value;
    this.utc = utc;
  }

  public static DateTime now() {
    return new DateTime();
  }

  /** Parses a date-time string in one of the common forms; a text without offset is local. */
  public static DateTime parse(String text) {
    return parse(text, false);
  }

  /**
   * Parses a date-time string: ISO 8601 (with 'T' or a space, with or without fraction and
   * offset), or MM/dd/yyyy with an optional time. A text with an offset is converted to local time
   * (to UTC when utc is set); a text without one is taken as local time, or as UTC when utc is set.
   */
  public static DateTime parse(String text, boolean utc) {
    if (text == null) {
      throw new IllegalArgumentException(ErrorMessages.invalidDateTimeString);
    }
    String s = text.trim();
    for (DateTimeFormatter f : PARSERS) {
      try {
        TemporalAccessor t = f.parse(s);
        return fromParsed(t, utc);
      } catch (DateTimeParseException e) {
        // try the next form
      }
    }
    throw new IllegalArgumentException(ErrorMessages.invalidDateTimeString + " [" + text + "]");
  }

  /** Parses a string by the given .NET-style format. */
  public static DateTime parse(String text, String format) {
    DateTimeFormatter f = new DateTimeFormatterBuilder()
        .parseCaseInsensitive()
        .appendPattern(toJavaPattern(format))
        .toFormatter(Locale.US);
    try {
      return fromParsed(f.parse(text.trim()), false);
    } catch (DateTimeException e) {
      throw new IllegalArgumentException(ErrorMessages.invalidDateTimeString + " [" + text + "]", e);
    }
  }

  private static DateTime fromParsed(TemporalAccessor t, boolean utc) {
    LocalDate date = LocalDate.from(t);
    int hour = t.isSupported(ChronoField.HOUR_OF_DAY) ? t.get(ChronoField.HOUR_OF_DAY) : 0;
    int minute = t.isSupported(ChronoField.MINUTE_OF_HOUR) ? t.get(ChronoField.MINUTE_OF_HOUR) : 0;
    int second = t.isSupported(ChronoField.SECOND_OF_MINUTE) ? t.get(ChronoField.SECOND_OF_MINUTE) : 0;
    int nano = t.isSupported(ChronoField.NANO_OF_SECOND) ? t.get(ChronoField.NANO_OF_SECOND) : 0;
    LocalDateTime ldt = date.atTime(hour, minute, second, nano);
    if (t.isSupported(ChronoField.OFFSET_SECONDS)) {
      ZoneOffset offset = ZoneOffset.ofTotalSeconds(t.get(ChronoField.OFFSET_SECONDS));
      ZoneId target = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
      ldt = ldt.atOffset(offset).atZoneSameInstant(target).toLocalDateTime();
    }
    return new DateTime(ldt, utc);
  }

  private static final DateTimeFormatter[] PARSERS = {
      new DateTimeFormatterBuilder().parseCaseInsensitive()
          .appendPattern("uuuu-MM-dd").optionalStart().appendLiteral('T').optionalEnd()
          .optionalStart().appendLiteral(' ').optionalEnd()
          .optionalStart().appendPattern("HH:mm").optionalStart().appendPattern(":ss")
          .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).optionalEnd()
          .optionalEnd().optionalEnd()
          .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
          .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
          .toFormatter(Locale.US),
      new DateTimeFormatterBuilder().parseCaseInsensitive()
          .appendPattern("M/d/uuuu").optionalStart().appendLiteral(' ')
          .appendPattern("H:mm").optionalStart().appendPattern(":ss")
          .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).optionalEnd()
          .optionalEnd().optionalStart().appendPattern(" a").optionalEnd().optionalEnd()
          .toFormatter(Locale.US),
      new DateTimeFormatterBuilder().parseCaseInsensitive()
          .appendPattern("M/d/uuuu h:mm").optionalStart().appendPattern(":ss")
          .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).optionalEnd()
          .optionalEnd().appendPattern(" a")
          .toFormatter(Locale.US),
  };

  public int getYear() {
    return value.getYear();
  }

  /** The month, 1 to 12. */
  public int getMonth() {
    return value.getMonthValue();
  }

  /** The day of the month. */
  public int getDay() {
    return value.getDayOfMonth();
  }

  public void addYears(int years) {
    value = value.plusYears(years);
  }

  public void addDays(int days) {
    value = value.plusDays(days);
  }

  /** The same instant in UTC. */
  public DateTime toUtc() {
    if (utc) {
      return new DateTime(value, true);
    }
    return new DateTime(value.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime(), true);
  }

  /** Formats by a .NET-style format. */
  public String format(String format) {
    return format(format, false);
  }

  /** Formats by a .NET-style format, first converting to UTC when toUtc is set. */
  public String format(String format, boolean toUtc) {
    DateTime dt = toUtc ? toUtc() : this;
    ZoneId zone = dt.utc ? ZoneOffset.UTC : ZoneId.systemDefault();
    OffsetDateTime odt = dt.value.atZone(zone).toOffsetDateTime();
    return DateTimeFormatter.ofPattern(toJavaPattern(format), Locale.US).format(odt);
  }

  /**
   * Turns a .NET-style format into a java.time pattern: f (fraction) becomes S, ddd/dddd the day
   * name, tt the AM/PM marker, z/zz/zzz and K the offset; quoted text and \-escaped characters stay
   * literal.
   */
  static String toJavaPattern(String format) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    int n = format.length();
    while (i < n) {
      char c = format.charAt(i);
      int run = 1;
      while (i + run < n && format.charAt(i + run) == c) {
        run++;
      }
      switch (c) {
        case '\'':
        case '"': {
          int end = format.indexOf(c, i + 1);
          if (end < 0) {
            end = n;
          }
          literal(sb, format.substring(i + 1, end));
          i = end + 1;
          continue;
        }
        case '\\':
          if (i + 1 < n) {
            literal(sb, format.substring(i + 1, i + 2));
          }
          i += 2;
          continue;
        case 'f':
        case 'F':
          sb.append(repeat('S', run));
          break;
        case 'd':
          sb.append(run >= 4 ? "EEEE" : run == 3 ? "EEE" : repeat('d', run));
          break;
        case 't':
          sb.append('a');
          break;
        case 'z':
          sb.append(run >= 3 ? "xxx" : "x");
          break;
        case 'K':
          sb.append("XXX");
          break;
        case 'y':
        case 'M':
        case 'H':
        case 'h':
        case 'm':
        case 's':
          sb.append(repeat(c, run));
          break;
        default:
          if (Character.isLetter(c) || "[]{}#".indexOf(c) >= 0) {
            literal(sb, repeat(c, run));
          } else {
            sb.append(repeat(c, run));
          }
          break;
      }
      i += run;
    }
    return sb.toString();
  }

  private static void literal(StringBuilder sb, String text) {
    if (text.isEmpty()) {
      return;
    }
    sb.append('\'').append(text.replace("'", "''")).append('\'');
  }

  private static String repeat(char c, int count) {
    StringBuilder sb = new StringBuilder(count);
    for (int k = 0; k < count; k++) {
      sb.append(c);
    }
    return sb.toString();
  }

  /** yyyy-MM-dd HH:mm:ss. */
  @Override
  public String toString() {
    return format("yyyy-MM-dd HH:mm:ss");
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DateTime && ((DateTime) o).value.equals(value) && ((DateTime) o).utc == utc;
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }
}
