package BelraNia;

import java.sql.Types;

/**
 * CURRENT_DATE: today, at midnight (the date function the driver's metadata names).
 */
class TimestampModule extends FunctionModule {
  TimestampModule() {
    add(new Function("CURRENT_DATE", Types.DATE, 0, 0) {
      protected Object apply(Object[] a) {
        return java.sql.Date.valueOf(java.time.LocalDate.now());
      }
    });
  }
}
