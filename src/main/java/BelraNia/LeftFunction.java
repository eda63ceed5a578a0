/*
 * Evaluates LEFT: returns the first count characters of the text, or the whole text when count
 * exceeds its length; null text gives null and a negative count raises an error.
 */
package BelraNia;

public class LeftFunction extends FunctionBase {
    public LeftFunction() {
        super("LEFT", 12, 2, 2);
    }

    @Override
    public Object evaluate(Object[] args) throws Exception {
        checkArguments(args);
        if (args[0] == null)
            return null;

        String arg = Converter.toStringValue(args[0], (String) null);
        int res = -1;

        int count = Converter.toInt(args[1], 0);

        if (count < 0) {
            throw ErrorMessages.createError("Function", ErrorMessages
                    .format("The count value requires a positive number."), new Object[0]);
        }
        // Example: abcdef with count 2 gives ab; abc with count 5 gives abc.
        int last = arg.length();
        int maxCount = Math.min(last, count);
        String subs = arg.substring(0, maxCount);
        return subs;
    }


}
