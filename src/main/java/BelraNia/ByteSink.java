package BelraNia;

import java.io.IOException;

/**
 * Destination of the bytes a filter produces; complete is called once after the last byte.
 */
interface ByteSink {
	void write(byte[] buffer, int offset, int length) throws IOException;

	void write(byte b) throws IOException;

	void flush() throws IOException;

	void complete() throws IOException;
}
