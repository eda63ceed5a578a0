package BelraNia;

/**
 * Escapes text for a quoted SQL literal or identifier.
 */
final class SqlEscaper {
	private SqlEscaper() {
	}

	/**
	 * Doubles every occurrence of the closing quote (and of the opening quote when it differs), so
	 * the value can be written between them.
	 */
	public static String escape(String value, String open, String close) {
		if (value == null) {
			return null;
		}
		String s = value.replace(close, close + close);
		if (!open.equals(close)) {
			s = s.replace(open, open + open);
		}
		return s;
	}
}
