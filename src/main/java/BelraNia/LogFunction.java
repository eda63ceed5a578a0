/*
 * Evaluates LOG on one argument, returning null for null input and otherwise the natural
 * logarithm, since dividing by ln(e) leaves it unchanged.
 */
package BelraNia;

/**
 * Implements the LOG function
 */

public class LogFunction extends FunctionBase {

  public LogFunction() {
    super("LOG", 8, 1, 1);
  }

  @Override
  public Object evaluate(Object[] params) throws Exception {
    checkArguments(params);
    if (params[0] == null) {
      return null;
    }
    // Natural logarithm
    return Math.log(Converter.toDouble(params[0], 1.0)) / Math.log(Math.E);
  }
  
}
