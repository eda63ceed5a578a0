package BelraNia;

import java.sql.Types;

/**
 * CHOOSE(index, value1, value2, ...): the value at the 1-based index, null when out of range;
 * GREATEST and LEAST of their non-null arguments.
 */
class ClauseModule extends FunctionModule {
  ClauseModule() {
    add(new Function("CHOOSE", Types.VARCHAR, 2, Integer.MAX_VALUE) {
      protected Object apply(Object[] a) throws Exception {
        if (a[0] == null) {
          return null;
        }
        int i = SqlValues.toNumber(a[0]).intValue();
        return i >= 1 && i < a.length ? a[i] : null;
      }
    });
    add(new Function("GREATEST", Types.VARCHAR, 1, Integer.MAX_VALUE) {
      protected Object apply(Object[] a) {
        return pick(a, 1);
      }
    });
    add(new Function("LEAST", Types.VARCHAR, 1, Integer.MAX_VALUE) {
      protected Object apply(Object[] a) {
        return pick(a, -1);
      }
    });
  }

  private static Object pick(Object[] a, int sign) {
    Object best = null;
    for (Object v : a) {
      if (v != null && (best == null || SqlValues.compare(v, best) * sign > 0)) {
        best = v;
      }
    }
    return best;
  }
}
