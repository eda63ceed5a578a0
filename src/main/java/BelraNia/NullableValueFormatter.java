package BelraNia;

/**
 * A single-value formatter that is also called for an attribute that does not exist: the value
 * passed to formatValue is then null.
 */
public abstract class NullableValueFormatter {

  /**
   * Formats the value of the attribute.
   *
   * @param value the attribute value, or null when the attribute does not exist
   * @param params the formatter parameters
   */
  public abstract String formatValue(String value, String[] params) throws JsonException;

  /** Formats the first value, or null when there is none. */
  public String evaluate(String[] values, String[] params) throws JsonException {
    String value = (values == null || values.length < 1) ? null : values[0];
    return formatValue(value, params);
  }
}
