package BelraNia;

import java.util.Locale;

/**
 * The SQL features the provider's statements support, by name.
 */
public final class SqlFeatures {
	private static final String[] SUPPORTED = { "select", "where", "join", "groupby", "having",
			"orderby", "limit", "offset", "distinct", "union", "subquery", "insert", "update",
			"delete", "exec" };

	private SqlFeatures() {
	}

	public static boolean isSupported(String feature) {
		if (feature == null) {
			return false;
		}
		String f = feature.replace(" ", "").toLowerCase(Locale.ROOT);
		for (String s : SUPPORTED) {
			if (s.equals(f)) {
				return true;
			}
		}
		return false;
	}
}
