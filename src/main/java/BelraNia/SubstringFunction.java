/*
 * Implements SQL SUBSTRING with a 1-based start: evaluate requires exactly three parameters, turns
 * the start into a clamped 0-based index, and returns up to length characters from there.
 */
package BelraNia;

public class SubstringFunction extends SqlFunction implements Describable {

    @Override
    public String getDescription() {
        return "<rsb:info title='SUBSTRING(expression,integer_start,integer_length)' " +
            "desc='Returns the part of the string with the specified length; starts at the specified index.'>" +
            "<ns prefix=SqlString " +
            "        name=http://www.vendor.example/formatters/string />" +
            "<input name='expression' desc='The character string.' req='true' />" +
            "<input name='start' desc='The positive integer that specifies the start index of characters to return.' req='true'/>" +
            "<input name='length' desc='The positive integer that specifies how many characters will be returned.' req='true'/>" +
            "<output desc='The part of the string.'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] params) throws JsonException {
        if (params == null || params.length != 3)
            throw ErrorMessages.createError(JsonUtil.nameOf(this), "You must set three parameters.");
        String result;

        if (params[0] == null)
            return null;
        String s = params[0];
        int start = -1;
        try {
            start = Integer.parseInt(params[1]);
            start --;
        } catch (Exception e) {
        }
        // A start that is unparseable, zero or negative begins at the first character.
        if (start < 0)
            start = 0;
        // A start past the end returns "" before the length is parsed, so a bad length goes
        // unreported in that case.
        if (start >= s.length())
            return "";

        int length = -1;
        try {
            length = Integer.parseInt(params[2]);
        } catch (Exception e) {
        }
        if (length < 0)
            throw ErrorMessages.createError(JsonUtil.nameOf(this), "You must specify a positive number for the length.");
        // "hello" with start 2 and length 3 becomes index 1 and yields "ell"; a length of 0 gives
        // "", and a length running past the end stops at the last character.
        result = s.substring(start, Math.min(s.length(), start + length));

        return result;
    }
}
