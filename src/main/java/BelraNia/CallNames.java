package BelraNia;

import java.util.Locale;

/**
 * Names a statement calls rather than reads: the catalog procedures (sp_tables, sp_columns ...),
 * answered from the sys_ table of the same content, and the user functions registered with the
 * driver (FunctionRegistry), read as a table of one row.
 */
public final class CallNames {
	private static final String[][] PROCEDURES = { { "sp_databases", "sys_catalogs" },
			{ "sp_tables", "sys_tables" }, { "sp_columns", "sys_tablecolumns" },
			{ "sp_pkeys", "sys_keycolumns" }, { "sp_stored_procedures", "sys_procedures" },
			{ "sp_sproc_columns", "sys_procedureparameters" }, { "sp_statistics", "sys_indexes" } };

	private CallNames() {
	}

	public static boolean isProcedureName(String name) {
		return getSysTable(name) != null;
	}

	/** The sys_ table that answers a catalog procedure; null for another name. */
	public static String getSysTable(String name) {
		String n = name.toLowerCase(Locale.ENGLISH);
		for (String[] p : PROCEDURES) {
			if (p[0].equals(n)) {
				return p[1];
			}
		}
		return null;
	}

	public static boolean isFunctionName(String name) {
		return findUserFunction(name) != null;
	}

	/** The user function of the name; null when the name is a built-in function or unknown. */
	public static EventHandler findUserFunction(String name) {
		FunctionRegistry registry = new FunctionRegistry(null);
		try {
			registry.find(name);
			return null;
		} catch (JsonException builtInMissing) {
			// not a built-in function
		}
		registry.setAllowCustomFunctions(true);
		try {
			return registry.find(name);
		} catch (JsonException e) {
			return null;
		}
	}
}
