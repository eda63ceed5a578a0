package BelraNia;

/**
 * Turns a local date and time of a query (TODAY, NEXT_N_YEARS ...) into the value compared with the
 * source's dates: sources that report times in GMT (ReportsGMTTime) get the same instant in UTC,
 * others the local value as it is.
 */
public class DateConverter {
  private final boolean toUtc;

  public DateConverter(boolean toUtc) {
    this.toUtc = toUtc;
  }

  public DateTime convert(DateTime value) {
    if (value == null) {
      return null;
    }
    return this.toUtc ? value.toUtc() : value;
  }
}
