package BelraNia;

/**
 * Formats the value of an attribute (column) when it is retrieved.
 *  
 */

public abstract class AttributeFormatter {


    /**
     * Formats a single attribute value.
     * @param data The attribute value
     * @param formatProperties An array of properties defining the formatting
     * @return The formatted attribute
     * @throws JsonException If the class encounters errors in formatting the attribute(s)
     */
    public abstract String formatValue(String data, String[] formatProperties) throws JsonException;

    /**
     * Accepts exactly one non-null value. Every failure, including one from formatValue, is
     * rethrown with this class's name.
     */
    public String evaluate(String[] columnValues, String[] formatProperties) throws JsonException {
        try {
            if (columnValues.length > 1) {
                throw new JsonException(JsonUtil.nameOf(this), "This formatter accepts only single valued attributes.");
            } else if (columnValues.length < 1 || columnValues[0] == null) {
        	    throw new JsonException(JsonUtil.nameOf(this), "The attribute does not exist. This formatter cannot be called with nonexistent attributes.");
            } else {
                return formatValue(columnValues[0], formatProperties);
            }
        } catch (Exception e){
    	    throw new JsonException(JsonUtil.nameOf(this),JsonUtil.getMessage(e));

        }
    }
    
}
