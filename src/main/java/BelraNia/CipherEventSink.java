package BelraNia;

/**
 * Receives the events and progress a cipher engine reports to its CipherSettings component.
 */
public interface CipherEventSink {
	void reportEvent(int eventId, String message);

	void reportProgress(long processed, int total);
}
