package BelraNia;

import java.sql.Types;

/**
 * CONCAT_WS(separator, value1, value2, ...): the non-null values joined by the separator.
 */
class JoinModule extends FunctionModule {
  JoinModule() {
    add(new Function("CONCAT_WS", Types.VARCHAR, 2, Integer.MAX_VALUE) {
      protected Object apply(Object[] a) {
        if (a[0] == null) {
          return null;
        }
        String sep = SqlValues.toText(a[0]);
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < a.length; i++) {
          if (a[i] != null) {
            if (sb.length() > 0) {
              sb.append(sep);
            }
            sb.append(SqlValues.toText(a[i]));
          }
        }
        return sb.toString();
      }
    });
  }
}
