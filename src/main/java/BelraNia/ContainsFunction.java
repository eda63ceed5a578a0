/*
 * Implements the SQL CONTAINS function for exactly two arguments. The result comes from one static
 * ContainsFormatter shared by all instances. That formatter gets the text to search, plus the text
 * to find and the literals "1" and "0", which the description names as the found and not-found
 * results.
 */
package BelraNia;

public class ContainsFunction extends SqlFunction implements Describable {

    private static final ContainsFormatter searcher = new ContainsFormatter();

    @Override
    public String getDescription() {
        return "<rsb:info title='CONTAINS(expressionToSearch, expressionToFind)' " +
            "desc='Returns 1 if expressionToFind is found within expressionToSearch; otherwise, 0.'>" +
            "<ns prefix=SqlString " +
            "        name=http://www.vendor.example/formatters/string />" +
            "<input name='expressionToSearch' desc='The character expression, typically a column, to search.' req='true'/>" +
            "<input name='expressionToFind' desc='The character expression to find.' req='true'/>" +
            "<output desc='Returns 1 if expressionToFind is found within expressionToSearch; otherwise, 0.' xs:type='int'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] params) throws JsonException {
        // Any other argument count raises an error tagged with this function's name.
        if (params.length != 2)
            throw ErrorMessages.createError(JsonUtil.nameOf(this), "Two parameters are required.");

        return searcher.formatValue(params[0], new String[] { params[1], "1", "0" });
    }

}
