package BelraNia;

import java.io.ByteArrayOutputStream;

/**
 * Collects handshake message bytes.
 */
class OutputBuffer {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * Writes a two-byte big-endian length.
	 */
	public void writeLength(int length) {
		out.write((length >> 8) & 0xff);
		out.write(length & 0xff);
	}

	public void write(byte[] data, int offset, int len) {
		out.write(data, offset, len);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
