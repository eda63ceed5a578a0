package BelraNia;

/**
 * The user's listener of a CipherSettings component: events and progress.
 */
public interface CipherListener {
	void onEvent(int eventId, String message);

	void onProgress(long processed, int total);
}
