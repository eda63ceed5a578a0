package BelraNia;

/**
 * Message formatting: texts with {0}, {1} ... placeholders, translated into the current language
 * by a MessageResolver.
 */
public class Messages {
  /** The language of the message texts as written. */
  public static final String defaultLanguage = "en";

  /** The language the translation tables (ErrorMessages) hold. */
  public static final String TRANSLATION_CATEGORY = "ja";

  private static volatile String language = defaultLanguage;

  public static void setLanguage(String lang) {
    language = (lang == null || lang.length() == 0) ? defaultLanguage : lang;
  }

  /**
   * Replaces each {n} in the pattern by the text of args[n]. Placeholders with no argument and
   * all other text, single quotes included, are kept as they are.
   */
  public static String format(String pattern, Object... args) {
    if (pattern == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(pattern.length() + 16);
    int i = 0;
    while (i < pattern.length()) {
      char c = pattern.charAt(i);
      if (c == '{') {
        int close = pattern.indexOf('}', i + 1);
        if (close > i + 1) {
          String digits = pattern.substring(i + 1, close);
          if (digits.chars().allMatch(Character::isDigit) && digits.length() < 5) {
            int n = Integer.parseInt(digits);
            if (args != null && n < args.length) {
              sb.append(String.valueOf(args[n]));
              i = close + 1;
              continue;
            }
          }
        }
      }
      sb.append(c);
      i++;
    }
    return sb.toString();
  }

  /**
   * Translates the pattern by the resolver into the current language, then formats it.
   */
  public static String format(MessageResolver resolver, String pattern, Object... args) {
    String text = resolver == null ? pattern : resolver.translate(language, pattern);
    return format(text, args);
  }

  /** The text of a message without arguments. */
  public static String get(String message) {
    return format(message);
  }

  /**
   * A JsonException of the given category whose message is the translated, formatted pattern.
   */
  public static JsonException createError(MessageResolver resolver, String category, String pattern, Object... args) {
    return new JsonException(category, format(resolver, pattern, args));
  }

  /**
   * A ConnectionException of the given category whose message is the translated, formatted
   * pattern.
   */
  public static ConnectionException createException(MessageResolver resolver, String category, String pattern, Object... args) {
    return new ConnectionException(category, format(resolver, pattern, args));
  }
}
