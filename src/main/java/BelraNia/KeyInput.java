package BelraNia;

/**
 * Key text to decode: its format (7 = XML key value, 17 = PEM), the text, a password and a
 * subject filter.
 */
class KeyInput {
	public final int format;
	public final String text;
	public final String password;
	public final String subject;

	public KeyInput(int format, String text, String password, String subject) {
		this.format = format;
		this.text = text;
		this.password = password;
		this.subject = subject;
	}
}
