package BelraNia;

/**
 * Numeric parameters of the formatter-style SQL functions.
 */
public class NumericArgs {

  /**
   * Parses text as a double into result[0]; false when the text is null or not a number, leaving
   * result[0] as it was.
   */
  public static boolean tryParseDouble(String text, double[] result) {
    if (text == null) {
      return false;
    }
    try {
      result[0] = Double.parseDouble(text.trim());
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /** Throws the error for a parameter of the named function that is not a number. */
  public static void reportInvalidNumber(String function, String text) throws ConnectionException {
    throw Messages.createException(ErrorMessages.instance, function, ErrorMessages.valueNotNumeric, text);
  }
}
