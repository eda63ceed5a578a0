/*
 * Implements GETUTCDATE with zero or one argument. With none, it converts the current date from
 * GetDateFunction to UTC. With one, it converts a DateTime or a parsable date string to UTC; any
 * other argument, or an unparsable string, returns null.
 */
package BelraNia;

public class GetUtcDateFunction extends FunctionBase {
	public GetUtcDateFunction() {
		super("GETUTCDATE", 93, 0, 1);
	}

	@Override
	public Object evaluate(Object[] ca)throws Exception {
		// Argument Validation
		checkArguments(ca);
		if (ca == null || ca.length <= 0) {
			Object now = new GetDateFunction().evaluate(ca);
			if (now instanceof DateTime)
				return ((DateTime) now).toUtc();
			return now;
		}
		Object o = ca[0];
		DateTime dtt = null;
		if (o instanceof String)
			try {
				dtt = DateTime.parse((String) o);
			} catch (Exception e) {
			}
		else if (o instanceof DateTime)
			dtt = (DateTime) o;
		if (dtt != null)
			return dtt.toUtc();
		return null;
	}
}
