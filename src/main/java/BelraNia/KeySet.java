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
		// The copy gets its own four builders holding the same keys, so setting a value on the
		// copy leaves the original as it is.
		KeySet copy = (KeySet) super.clone ();
		copy.first = new PayloadBuilder ();
		copy.second = new PayloadBuilder ();
		copy.third = new PayloadBuilder ();
		copy.fourth = new PayloadBuilder ();
		copy.setAll (getFirst (), getSecond (), getThird (), getFourth ());
		return (copy);
	}
}
