package BelraNia;

/**
 * A function of the script formatter syntax, [attr | name(params)]: it describes itself in an
 * rsb:info block and computes its value from the attribute values and the parameters.
 */
public interface Describable {
  /** The rsb:info block: title, description, inputs and output. */
  String getDescription();

  /**
   * Computes the function.
   *
   * @param values the values of the attribute the function is applied to
   * @param params the evaluated parameters
   */
  String evaluate(String[] values, String[] params) throws JsonException;
}
