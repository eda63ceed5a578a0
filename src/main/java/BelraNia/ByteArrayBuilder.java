package BelraNia;

import java.io.ByteArrayOutputStream;

/**
 * Appends bytes and returns them as one array.
 */
class ByteArrayBuilder {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void appendByte(byte b) {
		out.write(b);
	}

	public void appendBytes(byte[] bytes) {
		out.write(bytes, 0, bytes.length);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
