package BelraNia;

/**
 * The unchecked form in which the RandomGenerator component hands on a coded error (a WrappedException).
 */
public class CryptoRuntimeException extends WrappedException {

	public CryptoRuntimeException(Throwable cause) {
		super(cause);
	}
}
