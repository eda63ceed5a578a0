package BelraNia;

/**
 * Formatter that picks one of two strings by whether the attribute value starts with the first
 * parameter.
 */
public class StartsWithFunction extends AttributeFormatter implements Describable{
	@Override
	public String getDescription(){
		return "<rsb:info title='[rss:attr | startswith(substring[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the attribute value starts with the specified parameter, false (or iffalse) otherwise.'>" +
				"<ns prefix=String         name=http://formatters.example/formatters/string />" +
				"<input name='substring' desc='The string expected at the begining.' required='true' />" +
				"<input name='iftrue' desc='The optional value returned if the attribute value starts with the parameter value.' default= 'true' />" +
				"<input name='iffalse' desc='The optional value returned if the attribute value does not start with the parameter value.' default= 'false' />" +
				"<output desc='The string true/false or iftrue/iffalse as described.'/>" +
				"</rsb:info>";
	}

	/**
	 * Needs at least one parameter, the prefix. The optional second and third parameters replace
	 * the default "true" and "false" results.
	 */
	@Override
	public String formatValue(String value, String[] parameters) throws JsonException {
		if (parameters.length < 1) {
			throw new JsonException(JsonUtil.nameOf(this), "You must set one parameter.");
		}

		String iftrue = "true";

		if (parameters != null && parameters.length > 1) {
			iftrue = parameters[1];
		}

		String iffalse = "false";

		if (parameters != null && parameters.length > 2) {
			iffalse = parameters[2];
		}

		// Case-sensitive prefix test. An empty prefix always matches, so iftrue is returned.
		return value.startsWith(parameters[0]) ? iftrue : iffalse;
	}
}
