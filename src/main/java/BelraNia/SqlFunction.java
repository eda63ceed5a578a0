package BelraNia;

/**
 * Base of the SQL functions of the formatter namespaces (SqlString, SqlMath, SqlDate): they are
 * computed from their parameters alone.
 */
public abstract class SqlFunction {

  /** Computes the function from its parameters. */
  public abstract String evaluate(String[] params) throws JsonException;

  /** As a formatter function the attribute values are not used; only the parameters count. */
  public String evaluate(String[] values, String[] params) throws JsonException {
    return evaluate(params);
  }
}
