/*
 * Deletes characters from a value, starting at a zero-based index and running for an optional
 * count or to the end.
 */
package BelraNia;

public class RemoveFunction extends AttributeFormatter implements Describable {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | remove(integer_index[, integer_count])]' desc='Deletes characters from the attribute value; begins at the zero-based index specified by the first parameter.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='index' desc='The position to begin deleting the characters.' required='true' /><input name='count' desc='The optional number of characters to delete. If not provided all characters starting from the specified index will be deleted.'  /><output desc='The string that represents the attribute value after the specified number of characters has been deleted.'/></rsb:info>";
	}
	@Override
	public String formatValue(String value, String[] parameters)
			throws JsonException {
		
		if (parameters.length < 1) {
    		throw new JsonException(JsonUtil.nameOf(this), "You must set at least one parameter.");
		}
		int index, count;

		// A null or empty value gives an empty string before any parameter is read.
		if (JsonUtil.isNullOrEmpty(value)) {
			return "";
		} else {
			// A negative index is raised to 0, and an index at or past the end returns the value
			// unchanged.
			index = Math.max(JsonUtil.toInt(parameters[0], 0), 0);
			if (index >= value.length()) {
				return value;
			} else {
				count = parameters.length > 1 ? JsonUtil.toInt(parameters[1], value.length()) : value.length();
				if (count <= 0) {
					return value;
				} else {
					// The count is clamped to the characters left. "abcdef" with index 2 and count
					// 10 removes 4 characters and gives "ab"; index 1 with count 2 gives "adef".
					return value.substring(0, index) + value.substring(index + Math.min(value.length() - index, count), value.length());
				}
			}
		}
	}
}
