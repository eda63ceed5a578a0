/*
 * SQUARE function: after checkArguments, a null argument gives null, and otherwise the value as a
 * double (default 0.0) is multiplied by itself.
 */
package BelraNia;

public class SquareFunction extends FunctionBase {
	public SquareFunction() {
		super("SQUARE", 8, 1, 1);
	}

	@Override
	public Object evaluate(Object[] args) throws Exception {
		super.checkArguments(args);
		if (args[0] == null) {
			return null;
		}
		double d = Converter.toDouble(args[0], 0.0);
		return d * d;
	}
}
