/*
 * Formats a certificate name with a URL through NameFormatter, or returns an empty string when the
 * CERT_NAME_CHECK feature switch is off.
 */
package BelraNia;

class CertNameFormatter
{
	public static String formatName(String name, String url)
	{
		return formatNameWithLimit(Integer.MIN_VALUE + 1, name, url);
	}

	private static String formatNameWithLimit(int limit, String name, String dispatchURL)
	{
		if (!FeatureSwitch.isEnabled(Flags.CERT_NAME_CHECK))
			return "";

		return NameFormatter.format(limit, name, dispatchURL);
	}
}
