package BelraNia;

/**
 * The unchecked form in which the MessageWrapper component hands on a coded error (a WrappedException).
 */
public class ProcessingException extends WrappedException {

	public ProcessingException(Throwable cause) {
		super(cause);
	}
}
