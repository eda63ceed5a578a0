/*
 * Implements QUARTER, mapping the month of its single argument to a quarter from 1 to 4.
 */
package BelraNia;

public class QuarterFunction extends FunctionBase
{
    public QuarterFunction()
    {
        super("QUARTER", -5, 1, 1);
    }

    @Override
    public Object evaluate(Object[] args) throws Exception
    {
        // The arguments are validated before args[0] is read.
        this.checkArguments(args);

        // Month 5 gives quarter 2 and month 10 gives quarter 4; a month below 1 or above 12 throws
        // a function error.
        int month = Converter.toDateTime(args[0], new DateTime()).getMonth();

        if (month > 0)
        {
            if (month <= 3)
                return 1;
            else if (month <= 6)
                return 2;
            else if (month <= 9)
                return 3;
            else if (month <= 12)
                return 4;
            else
                throw ErrorMessages.createError("Function", ErrorMessages.format("Month is not a valid value."), new Object[0]);
        }
        else
        {
            throw ErrorMessages.createError("Function", ErrorMessages.format("Month is not a valid value."), new Object[0]);
        }
    }

}
