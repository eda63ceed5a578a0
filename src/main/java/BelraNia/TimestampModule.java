package BelraNia;

import java.sql.Types;

/**
 * CURRENT_DATE (today, at midnight) and CURRENT_TIME (the time of day now).
 */
class TimestampModule extends FunctionModule {
  TimestampModule() {
    add(new Function("CURRENT_DATE", Types.DATE, 0, 0) {
      protected Object apply(Object[] a) {
        return java.sql.Date.valueOf(java.time.LocalDate.now());
      }
    });
    add(new Function("CURRENT_TIME", Types.TIME, 0, 0) {
      protected Object apply(Object[] a) {
        return java.sql.Time.valueOf(java.time.LocalTime.now().withNano(0));
      }
    });
  }
}
