/*
 * Evaluates CEILING: a null first argument gives null; otherwise the value is read as a double,
 * rounded up and returned as an int, e.g. 2.1 gives 3.
 */
package BelraNia;

public class CeilingFunction extends FunctionBase {
    public CeilingFunction() {
        super("CEILING", 4, 1, 255);
    }

    @Override
    public Object evaluate(Object[] args) throws Exception {
        checkArguments(args);
        if (args[0] == null)
            return null;

        double res = Converter.toDouble(args[0], 0.0);
        return Converter.toInt(Double.valueOf(Math.ceil(res)), 0);
    }
}
