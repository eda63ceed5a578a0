package BelraNia;

/**
 * The SymmetricCipher component's name for the unchecked WrappedException.
 */
public class CipherRuntimeException extends WrappedException {

	public CipherRuntimeException(Throwable cause) {
		super(cause);
	}
}
