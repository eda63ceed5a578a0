package BelraNia;

/**
 * Alternative to the ValueFormatter. rss:attr can always have an attribute so
 * def must be used if the attribute does not exist.
 * [rss:attr | def(value)] => should return value if the attribute does not exist.
 */
public class DefaultFunction extends NullableValueFormatter implements Describable
{

	@Override
	public String getDescription()
	{
		return "<rsb:info title='[rss:attr | def([notexists][, exists])]' desc='Checks for the existence of an attribute and returns the specified parameter value if it does not.'><ns prefix=String         name=http://www.formatter-vendor.example/formatters/string /><input name='notexists'    desc='The optional value to return if the attribute value does not exist.' default=''/><input name='exists' desc='The optional value to return if the original attribute exists. If not specified, the original value of the attribute is returned.'/><output desc='Returns the first parameter if the attribute does not exist, the second parameter if it does.'/></rsb:info>";
	}

	@Override
	public String formatValue(String src, String[] params) throws ConnectionException
    {
		// The second parameter, when given, replaces any existing value, including an empty
		// string.
		String value = params.length < 2 ? src : params[1];
		// Only null counts as not existing; without parameters the result is "".
		if (src == null)
		{
			return params.length < 1 ? "" : params[0];
		}
		else
			return value;
	}
}
