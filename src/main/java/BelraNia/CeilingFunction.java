package BelraNia;

public class CeilingFunction extends FunctionBase {
    public CeilingFunction() {
        super("CEILING", 4, 1, 255);
    }

    @Override
    public Object evaluate(Object[] args) throws Exception {
        validateArgs(args);
        if (args[0] == null)
            return null;

        double res = converter.asDouble(args[0], 0.0);
        return converter.asInt(Double.valueOf(Math.ceil(res)), 0);
    }
}
