package BelraNia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A statement of the provider's SQL written for the cache database: names, bracketed ([x]) or
 * plain, become double-quoted names of the same case (the case the cache tables are created with),
 * SQL keywords and function names stay as they are, string literals are written with doubled
 * quotes, and each parameter (@name or ?) becomes a ? marker; getParameterNames gives the name of
 * each marker in order (null for ?).
 */
public class CacheSqlText {
  private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "AND",
      "OR", "NOT", "NULL", "IS", "IN", "LIKE", "ESCAPE", "AS", "ON", "JOIN", "INNER", "LEFT", "RIGHT", "OUTER", "CROSS",
      "FULL", "GROUP", "BY", "ORDER", "ASC", "DESC", "HAVING", "OFFSET", "FETCH", "FIRST", "NEXT", "ROW", "ROWS", "ONLY",
      "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "CREATE", "TABLE", "DROP", "ALTER", "ADD", "COLUMN",
      "PRIMARY", "KEY", "FOREIGN", "REFERENCES", "UNIQUE", "CONSTRAINT", "DEFAULT", "DISTINCT", "ALL", "UNION",
      "EXCEPT", "INTERSECT", "CASE", "WHEN", "THEN", "ELSE", "END", "BETWEEN", "EXISTS", "ANY", "SOME", "TRUE", "FALSE",
      "CAST", "WITH", "VARCHAR", "CHAR", "CHARACTER", "VARYING", "INTEGER", "INT", "BIGINT", "SMALLINT", "DECIMAL",
      "NUMERIC", "DOUBLE", "PRECISION", "REAL", "FLOAT", "BOOLEAN", "DATE", "TIME", "TIMESTAMP", "CLOB", "BLOB",
      "TRUNCATE", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP"));

  private final String text;
  private final List<String> parameterNames;

  private CacheSqlText(String text, List<String> parameterNames) {
    this.text = text;
    this.parameterNames = parameterNames;
  }

  public static CacheSqlText translate(String sql) throws JsonException {
    NameToken tokens = new NameToken(sql);
    StringBuilder out = new StringBuilder();
    List<String> names = new ArrayList<String>();
    int end = 0;
    for (Token t = tokens.next(); !t.isEnd(); t = tokens.next()) {
      if (t.position > end) {
        out.append(sql, end, t.position);
      }
      end = t.position + t.text.length();
      switch (t.type) {
        case Token.QUOTED:
          out.append(quote(t.value));
          break;
        case Token.WORD:
          boolean keyword = KEYWORDS.contains(t.text.toUpperCase(Locale.ENGLISH)) || tokens.peek().equals("(");
          out.append(keyword ? t.text : quote(t.text));
          break;
        case Token.STRING:
          out.append('\'').append(t.value.replace("'", "''")).append('\'');
          break;
        case Token.PARAMETER:
          out.append('?');
          names.add(t.text.equals("?") ? null : t.text.substring(1));
          break;
        default:
          out.append(t.text);
      }
    }
    if (end < sql.length()) {
      out.append(sql.substring(end));
    }
    return new CacheSqlText(out.toString(), names);
  }

  private static String quote(String name) {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  public String getText() {
    return text;
  }

  public List<String> getParameterNames() {
    return parameterNames;
  }
}
