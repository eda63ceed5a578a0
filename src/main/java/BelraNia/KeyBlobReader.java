package BelraNia;

import java.nio.charset.StandardCharsets;

/**
 * Reads an SSH-style key blob: big-endian uint32 values and uint32-length-prefixed strings.
 */
class KeyBlobReader {
	private final byte[] data;
	private int pos;

	public KeyBlobReader(byte[] data) {
		this.data = data;
	}

	public int readInt() throws DecompressException {
		if (pos + 4 > data.length) {
			throw new DecompressException(446, "Error decoding.");
		}
		int v = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
		pos += 4;
		return v;
	}

	/**
	 * Reads one length-prefixed string.
	 */
	public byte[] readBytes() throws DecompressException {
		int length = readInt();
		if (length < 0 || length > data.length - pos) {
			throw new DecompressException(446, "Error decoding.");
		}
		byte[] value = new byte[length];
		System.arraycopy(data, pos, value, 0, length);
		pos += length;
		return value;
	}

	/**
	 * Reads the key type name that starts a blob.
	 */
	public String readHeader() throws DecompressException {
		return new String(readBytes(), StandardCharsets.US_ASCII);
	}
}
