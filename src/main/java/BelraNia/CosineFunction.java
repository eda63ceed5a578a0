/*
 * Implements the SQL COS function: it reads the first argument as a double, takes its cosine in
 * radians with Math.cos and returns the result as text, so "0" gives "1.0", while getDescription
 * supplies the info markup describing its input and output.
 */
package BelraNia;

public class CosineFunction extends SqlFunction implements Describable {
    @Override
    public String getDescription() {
        return "<rsb:info title='COS ( float_expression )' desc='Returns the trigonometric cosine of the specified angle in radians in the specified expression.'>" +
                "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
                "<input name='float_expression' desc='The float expression of the specified angle in radians.' required='true' />" +
                "<output desc='The trigonometric cosine of the angle.' xs:type='double'/>" +
                "</rsb:info>";
    }

    @Override
    public String evaluate(String[] parameters) throws ConnectionException {
        // Only the first argument is read and extra ones are ignored, but calling with no argument
        // at all is an error.
        if (parameters.length < 1) {
            throw Messages.createException(ErrorMessages.instance, "COS", "You must set one parameter.", new Object[0]);
        }
        double[] doubles = new double[1];
        if (! NumericArgs.tryParseDouble(parameters[0], doubles)) {
            NumericArgs.reportInvalidNumber("COS", parameters[0]);
        }
        return "" + Math.cos(doubles[0]);
    }
}
