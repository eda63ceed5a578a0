/*
 * Formats a numeric attribute value as US-dollar currency through NumberFormat, with an optional
 * first parameter fixing the number of decimal places, which getDescription documents.
 */
package BelraNia;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyFunction extends AttributeFormatter implements Describable {

    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | currency([integer_count])]' desc='Returns the numeric value formatted as currency.'>" +
                "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
                "<input name='count' desc='The optional number specifying how many places to the right of the decimal are displayed. The default is 2.' default='2'/>" +
                "<output desc='The original value, formatted as currency.'/>" +
                "</rsb:info>";
    }

    @Override
    public String formatValue(String str, String[] parameters) throws ConnectionException {
        int i = 2;
        if (parameters != null && parameters.length > 0)
            i = JsonUtil.toInt(parameters[0], 2);

        // Text that cannot be converted becomes 0.0, so bad input formats as zero dollars rather
        // than failing; "1234.567" with no parameter gives "$1,234.57".
        double d = Converter.toDouble(str, 0.0D);

        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.US);
        // A negative count leaves the currency format's own fraction digits unchanged.
        if (i >= 0) {
            numberFormat.setMaximumFractionDigits(i);
            numberFormat.setMinimumFractionDigits(i);
        }
        return numberFormat.format(d);
    }
}
