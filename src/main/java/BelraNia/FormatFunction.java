package BelraNia;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Formats an attribute. This formatter takes up to two parameters:
 * 
 * <formatter>
 *  <parameter name="string" />
 *  <parameter name="string" />
 * </formatter> 
 * 
 * Depending on the data types of the source data and parameters, different data is returned:
 * <ul>
 *  <li>If the source attribute is a string:
 *  	<ul>
 * 			<li>If two parameters are specified, the source string is parsed to a DateTime (using the first parameter as a format), 
 * 			and the DateTime is formatted using the second parameter as a format.</li>
 *  		<li>If one parameter is specified, the source string is parsed to a DateTime, and the DateTime is formatted using the 
 *  		parameter as a format.</li>
 *  	</ul>
 *  </li>
 *  <li>If the source attribute is a DateTime, the DateTime is formatted using the first parameter directly.</li>
 *  <li>If the source attribute is a number (or a string representation of a number), the source number is formatted using the 
 *  parameter as a format.</li>
 * </ul>
 */
public class FormatFunction extends FunctionBase
{
    public FormatFunction()
    {
        super("FORMAT",
			  12, 2, 3);
    }

    @Override
    public Object evaluate(Object[] args) throws Exception
    {
        // Argument count and types are checked first, so args[1] is assumed to exist from here on.
        checkArguments(args);

        Object source = args[0];
        if (source == null)
            return null;

        String sourceFormat = null;
        String format = null;

        // With three arguments the middle one is the source format and the last is the output
        // format; with two, the last is the output format.
        if (args.length > 2)
        {
            sourceFormat = Converter.toStringValue(args[1], (String) null);
            format = Converter.toStringValue(args[2], (String) null);
        }
        else
            format = Converter.toStringValue(args[1], (String) null);

        // A string is tried as a date first; if parsing or formatting throws, it falls through to
        // number formatting below.
        if (source instanceof String)
        {
            try
            {
                DateTime sourceDate = null;
                if (sourceFormat != null)
                    sourceDate = DateTime.parse((String) source, sourceFormat);
                else
                    sourceDate = DateTime.parse((String) source);

                return sourceDate.format(format);
            }
            catch (Exception e)
            {
                // Not a DateTime
            }
        }
        else if (source instanceof DateTime)
        {
            return ((DateTime) source).format(format);
        }


        // Any source that is neither a parsed date nor a DateTime is formatted as a number through
        // its string form (a Number as it is).
        String sourceStr = source.toString();

        // Try to format as a number
        try
        {
            // Parsing uses the default locale, so "1,234.5" parses as 1234.5 only where the comma
            // is the grouping separator.
            Number sourceNumber = source instanceof Number ? (Number) source : NumberFormat.getNumberInstance().parse(sourceStr);
            // If the value is not a number or the pattern is invalid, the exception is swallowed
            // and the source is returned unchanged.
            return new DecimalFormat(format).format(sourceNumber);
        }
        catch (Exception e)
        {
            // Not a number
        }

        // Not handled, return original
        return source;
    }
}
