/*
 * Evaluates DATEFROMPARTS by converting the year, month and day arguments to ints and building a
 * DateTime from them; a null in any of the three yields null.
 */
package BelraNia;

/**
 * DATEFROMPARTS: Format: DATEFROMPARTS(year, month, day);
 */
public class DateFromPartsFunction extends FunctionBase {
    public DateFromPartsFunction() {
        super("DATEFROMPARTS", 91, 3, 3);
    }

    @Override
    public Object evaluate(Object[] args) throws Exception {
        checkArguments(args);

        if (args[0] != null && args[1] != null && args[2] != null) {
            int year = Converter.toInt(args[0], 0);
            int month = Converter.toInt(args[1] , 0);
            int day = Converter.toInt(args[2], 0);

            return new DateTime(year, month, day);
       }
       return null;
    }
}
