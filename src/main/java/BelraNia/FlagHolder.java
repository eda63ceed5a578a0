package BelraNia;

/**
 * Simple structure to make it easier to pass around a flag object.
 */

public class FlagHolder
{
	public boolean enabled = false;

	public FlagHolder()
	{
	}
}
