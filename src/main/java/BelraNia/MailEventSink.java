package BelraNia;

/**
 * Receives the events of a mail sender.
 */
interface MailEventSink {
	void fireConnectionStatus(int phase, String message);

	void fireStartTransfer(int direction);

	void fireTransfer(int direction, long bytesTransferred, int percentDone);

	void fireEndTransfer(int direction);

	void fireResponse(String message, int transfered, String responseCode);

	void fireError(int code, String description);
}
