package BelraNia;

/**
 * Unchecked exception that carries a numeric error code next to its message.
 * A code of 0 means no specific code was given.
 */
public class DecompressException extends RuntimeException {

	private final int code;

	public DecompressException(int code, String message) {
		super(message);
		this.code = code;
	}

	public DecompressException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public DecompressException(String message) {
		this(0, message);
	}

	public DecompressException(Throwable cause) {
		super(describe(cause), cause);
		this.code = cause instanceof DecompressException ? ((DecompressException) cause).code : 0;
	}

	/**
	 * Returns the code of the error.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Describes an exception for an error message: its message, or its class name when
	 * it has none.
	 */
	public static String describe(Throwable e) {
		if (e == null) {
			return "";
		}
		String message = e.getMessage();
		if (message == null || message.length() == 0) {
			return e.getClass().getName();
		}
		return message;
	}
}
