package BelraNia;

/**
 * One configuration request "Name", "Name[index]", "Name=value" or "Name[index]=value": without a
 * value it is a query for the current value.
 */
class ConfigRequest {
	private final String name;
	private final int index;
	private final String value;

	ConfigRequest(String request) throws DecompressException {
		String text = request == null ? "" : request;
		int eq = text.indexOf('=');
		String key = (eq < 0 ? text : text.substring(0, eq)).trim();
		this.value = eq < 0 ? null : text.substring(eq + 1);
		int open = key.indexOf('[');
		if (open >= 0 && key.endsWith("]")) {
			try {
				this.index = Integer.parseInt(key.substring(open + 1, key.length() - 1).trim());
			} catch (NumberFormatException e) {
				throw new DecompressException(101, "Invalid index in configuration setting \"" + key + "\".");
			}
			key = key.substring(0, open).trim();
		} else {
			this.index = -1;
		}
		this.name = key;
	}

	/** Names are compared without regard to case. */
	public boolean isNamed(String name) {
		return this.name.equalsIgnoreCase(name);
	}

	public String getName() {
		return name;
	}

	public boolean isQuery() {
		return value == null;
	}

	/** The index in brackets, or -1 when none was given. */
	public int getIndex() {
		return index;
	}

	public String getString() {
		return value;
	}

	public int getInt() throws DecompressException {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException | NullPointerException e) {
			throw new DecompressException(101, "Invalid value for " + name + ": " + value);
		}
	}

	/** "true" (any case) or a non-zero number is true. */
	public boolean getBoolean() {
		String v = value == null ? "" : value.trim();
		if (v.equalsIgnoreCase("true")) {
			return true;
		}
		try {
			return Integer.parseInt(v) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The form the crypto components use: isNamed. */
	public boolean nameIs(String name) {
		return isNamed(name);
	}

	/** The form the crypto components use: getBoolean. */
	public boolean boolValue() {
		return getBoolean();
	}

	/** The form the crypto components use: getInt. */
	public int intValue() throws DecompressException {
		return getInt();
	}
}
