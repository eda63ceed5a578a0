package BelraNia;

/**
 * Glob matching of names: '*' matches any run of characters (also none), '?' one character.
 */
public class PatternMatcher
{
  public static boolean matches(String value, String pattern)
  {
    if (value == null || pattern == null) {
      return false;
    }

    int v = 0, p = 0;
    int starP = -1, starV = 0;
    while (v < value.length()) {
      if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == value.charAt(v))) {
        v++;
        p++;
      } else if (p < pattern.length() && pattern.charAt(p) == '*') {
        starP = p++;
        starV = v;
      } else if (starP != -1) {
        // Let the last '*' take one more character and try again.
        p = starP + 1;
        v = ++starV;
      } else {
        return false;
      }
    }
    while (p < pattern.length() && pattern.charAt(p) == '*') {
      p++;
    }
    return p == pattern.length();
  }
}
