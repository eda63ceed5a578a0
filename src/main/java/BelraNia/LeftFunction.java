package BelraNia;

public class LeftFunction extends FunctionBase {
    public LeftFunction() {
        super("LEFT", 12, 2, 2);
    }

    @Override
    public Object evaluate(Object[] args) throws Exception {
        validateArgs(args);
        if (args[0] == null)
            return null;

        String arg = converter.asString(args[0], (String) null);
        int res = -1;

        int count = converter.asInt(args[1], 0);

        if (count < 0) {
            throw ErrorFactory.createError("Function", ErrorFactory
                    .format("The count value requires a positive number."), new Object[0]);
        }
        int last = arg.length();
        int maxCount = Math.min(last, count);
        String subs = arg.substring(0, maxCount);
        return subs;
    }


}
