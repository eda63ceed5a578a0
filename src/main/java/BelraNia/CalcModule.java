package BelraNia;

import java.sql.Types;

/**
 * SQRT, EXP, SIGN and PI (numeric functions the driver's metadata names): number functions over
 * doubles (SIGN gives -1, 0 or 1).
 */
class CalcModule extends FunctionModule {
  CalcModule() {
    add(new Function("SQRT", Types.DOUBLE, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : Double.valueOf(Math.sqrt(SqlValues.toNumber(a[0]).doubleValue()));
      }
    });
    add(new Function("EXP", Types.DOUBLE, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : Double.valueOf(Math.exp(SqlValues.toNumber(a[0]).doubleValue()));
      }
    });
    add(new Function("SIGN", Types.INTEGER, 1, 1) {
      protected Object apply(Object[] a) {
        return a[0] == null ? null : Integer.valueOf(SqlValues.toNumber(a[0]).signum());
      }
    });
    add(new Function("PI", Types.DOUBLE, 0, 0) {
      protected Object apply(Object[] a) {
        return Double.valueOf(Math.PI);
      }
    });
  }
}
