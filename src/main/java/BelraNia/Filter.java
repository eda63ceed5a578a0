package BelraNia;

/**
 * A stream filter: data is fed in with update, and finish ends the stream.
 */
public interface Filter {
	/**
	 * Feeds bytes in; returns how many were consumed.
	 */
	int update(byte[] buffer, int offset, int len);

	void finish();
}
