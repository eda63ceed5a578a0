package BelraNia;

/**
 * Process-wide crypto options.
 */
public class GlobalOptions {
	/**
	 * When set, hash algorithms not allowed under FIPS (MD*) are refused.
	 */
	public static boolean fipsCompliance = false;
}
