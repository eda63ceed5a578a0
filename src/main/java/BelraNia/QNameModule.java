package BelraNia;

import java.sql.Types;

/**
 * QUOTENAME(name [, quote]): the name as a quoted identifier, [name] by default (or "name" or 'name'
 * for those quote characters), the closing quote doubled inside.
 */
class QNameModule extends FunctionModule {
  QNameModule() {
    add(new Function("QUOTENAME", Types.VARCHAR, 1, 2) {
      protected Object apply(Object[] a) throws Exception {
        if (a[0] == null) {
          return null;
        }
        String q = a.length > 1 && a[1] != null ? SqlValues.toText(a[1]) : "[";
        char open = q.isEmpty() ? '[' : q.charAt(0);
        char close = open == '[' || open == ']' ? ']' : open == '(' || open == ')' ? ')' : open;
        if (open == ']') {
          open = '[';
        } else if (open == ')') {
          open = '(';
        }
        String name = SqlValues.toText(a[0]);
        return open + name.replace(String.valueOf(close), "" + close + close) + close;
      }
    });
  }
}
