package BelraNia;

/**
 * The coded error of key and message formats; one of the DecompressException family.
 */
public class KeyFormatException extends DecompressException {

	public KeyFormatException(int code, String message) {
		super(code, message);
	}

	public KeyFormatException(String message) {
		super(message);
	}
}
