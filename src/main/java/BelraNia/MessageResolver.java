package BelraNia;

/**
 * A table of message translations: gives the text of a message in a language.
 */
public interface MessageResolver {
  /**
   * Returns the message in the given language, or the message itself when it has no translation
   * there.
   */
  String translate(String language, String message);
}
