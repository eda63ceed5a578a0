package BelraNia;

/**
 * Implementation of an empty formatter. If the attribute is empty, this
 * formatter returns the first parameter; otherwise it returns the second
 * parameter if one is given, or the original value. Accepts 1-2 parameters:
 * <code>[rss:attr | empty(value1[,value2])]</code>.
 */
public class EmptyFunction extends AttributeFormatter implements Describable
{

	@Override
	public String getDescription()
	{
		return "<rsb:info title='[rss:attr | empty(value)]' desc='Returns the specified value if the attribute value is empty, otherwise the original attribute value.'><ns prefix=String         name=http://www.formatter-vendor.example/formatters/string /><input name='value'      desc='The value that will be used if the attribute is empty.' required='true' /><output desc='The result of the empty comparison.'/></rsb:info>";
	}

	@Override
	public String formatValue(String src, String[] params) throws ConnectionException
{
		// At least one parameter is required; with none, an exception is thrown.
		if (params.length  < 1)
			throw new ConnectionException( JsonUtil.nameOf(this), "You must set one parameter.");

		// check empty string
		if (src.length() <= 0)
			return params[0];
		
		// check for second parameter and return it if it exists
		return  params.length < 2 ? src : params[1];
	}
	
}
