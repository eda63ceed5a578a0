package BelraNia;

/**
 * Four string keys, each held in its own PayloadBuilder.
 */
public class KeySet 
		implements Cloneable
{
	private PayloadBuilder first, second, third, fourth;

	public KeySet ()
	{
		first = new PayloadBuilder ();
		second = new PayloadBuilder ();
		third = new PayloadBuilder ();
		fourth = new PayloadBuilder ();
	}

	public void setAll (String firstKey, String secondKey, 
		String thirdKey, String fourthKey)
	{
		first.set (firstKey);
		second.set (secondKey);
		third.set (thirdKey);
		fourth.set (fourthKey);
	}


	public String getFirst () {
		return (first.getText ());
	}

	public String getSecond () {
		return (second.getText ());
	}

	public String getThird () {
		return (third.getText ());
	}

	public String getFourth () {
		return (fourth.getText ());
	}


	@Override
	public Object clone ()
			throws CloneNotSupportedException
	{
		// This is Object.clone, so the copy shares the same four builders. Setting a value on the
		// copy changes the original too.
		return (super.clone ());
	}
}
