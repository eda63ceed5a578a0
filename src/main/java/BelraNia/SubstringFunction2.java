/*
 * Evaluates SUBSTRING over three arguments, with a 1-based start and a character count, and
 * returns null when the text argument is null.
 */
package BelraNia;

public class SubstringFunction2 extends FunctionBase {
    public SubstringFunction2() {
        super("SUBSTRING", 12, 3, 3);
    }

    @Override
    public Object evaluate(Object[] values) throws Exception {
        checkArguments(values);
        if (values[0] == null) {
            return null;
        }
        String text = Converter.toStringValue(values[0], null);
        int start = -1;
        int index1 = Converter.toInt(values[1], 0) - 1;
        if (index1 < 0)
            index1 = 0;
        if (index1 >= text.length()) {
            return "";
        }
        int end = -1;
        int index2 = Converter.toInt(values[2], 0);
        if (index2 < 0) {
            throw ErrorMessages.createError("Function", ErrorMessages.format("You must specify a positive number for the length."), new Object[0]);
        }
        // Example: "hello", 2, 3 gives indices 1 to 4, which is "ell". A length past the end stops
        // at the end of the text. A start past the end returns "" before the length is checked.
        return text.substring(index1, Math.min(text.length(), index1 + index2));
    }
}
