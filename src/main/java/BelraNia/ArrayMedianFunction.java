/*
 * Returns the median of string values read as doubles, with unparseable values counted as 0.0.
 * Example: "3", "1", "x" sort to 0, 1, 3 and give 1; four values 4, 1, 3, 2 sort to 1, 2, 3, 4, so
 * j is 2 and the result is (2 + 3) / 2 = 2.5.
 */
package BelraNia;

import java.util.Arrays;

public class ArrayMedianFunction implements Describable {

    @Override
    public String getDescription() {
        return new StringBuffer(100).append("<rsb:info title='[rss:attr | arraymedian()]' desc='Returns the median of the attribute array elements.'>").append("<ns prefix=String         name=http://www.scripting.example/formatters/string />").append("<output desc='A double value.'/>").append("</rsb:info>").toString();
    }

    @Override
    public String evaluate(String[] results, String[] formatterParameters) throws JsonException {
        double[] numbers = new double[results.length];
        for (int i = 0; results != null && i < results.length; i++)
            numbers[i] = Converter.toDouble(results[i], 0.0);

        // sort the array in ascending order
        Arrays.sort(numbers);
        // calculate median
        double result;
        int j = numbers.length / 2;
        if (numbers.length % 2 == 1) {
            // length is odd
            result = numbers[(numbers.length - 1) / 2];
        } else {
            // length is even
            result = (numbers[j - 1] + numbers[j]) / 2.0;
        }

        return Converter.formatNumber(result);
    }
}
