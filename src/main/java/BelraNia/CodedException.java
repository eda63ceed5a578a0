package BelraNia;

/**
 * Exception that carries a numeric error code next to its message.
 */
public class CodedException extends Exception {
	/**
	 * Warning severity.
	 */
	public static final int SEVERITY_WARNING = 0x01;

	/**
	 * Error severity.
	 */
	public static final int SEVERITY_ERROR = 0x02;

	private int code;

	/**
	 * Constructor
	 * 
	 * @param code
	 *            The error code.
	 * @param message
	 *            The error message.
	 */
	public CodedException(int code, String message) {
		super(message);

		this.code = code;
	}

	/**
	 * Returns the code of the error.
	 * 
	 * @return The code of this exception.
	 */
	public int getCode() {
		return code;
	}
}
