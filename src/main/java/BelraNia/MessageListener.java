package BelraNia;

/**
 * Receives the notifications of a MessageWrapper (a status and a text).
 */
public interface MessageListener {
	void onNotify(int status, String message);
}
