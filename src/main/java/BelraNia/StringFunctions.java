package BelraNia;

import java.util.Locale;

/**
 * Text transforms named by a spec: UPPER, LOWER, TRIM, LTRIM, RTRIM or REVERSE (names without
 * regard to case); several names separated by '|' apply in order, so "trim|upper" turns " ab "
 * into "AB". An empty spec leaves the text as it is; null text stays null.
 */
public final class StringFunctions {

  private StringFunctions() {
  }

  public static String apply(String str, String spec) {
    if (str == null || JsonUtil.isBlank(spec)) {
      return str;
    }
    String result = str;
    for (String name : JsonUtil.split(spec, true, "|")) {
      String fn = name.toUpperCase(Locale.ROOT);
      if (fn.equals("UPPER")) {
        result = result.toUpperCase();
      } else if (fn.equals("LOWER")) {
        result = result.toLowerCase();
      } else if (fn.equals("TRIM")) {
        result = result.trim();
      } else if (fn.equals("LTRIM")) {
        result = result.replaceAll("^\\s+", "");
      } else if (fn.equals("RTRIM")) {
        result = result.replaceAll("\\s+$", "");
      } else if (fn.equals("REVERSE")) {
        result = new StringBuilder(result).reverse().toString();
      } else {
        throw new IllegalArgumentException("Unknown string function: " + name);
      }
    }
    return result;
  }
}
