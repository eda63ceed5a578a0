package BelraNia;

/**
 * Receives the messages a component reports (an id and a text).
 */
public interface MessageSink {
	void handleMessage(int messageId, String message);
}
