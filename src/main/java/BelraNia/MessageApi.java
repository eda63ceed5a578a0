package BelraNia;

/**
 * The message component interface MessageWrapper offers.
 */
public interface MessageApi {
	void notifyListener(int status, String message);
}
