package BelraNia;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER encodings. Children are written first; wrap(tag) then puts the tag and the
 * definite length in front of everything written so far.
 */
class DerWriter {
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private int sequenceStart = -1;

	public DerWriter() {
	}

	/**
	 * Appends already encoded bytes.
	 */
	public void write(byte[] data) {
		if (data != null) {
			buffer.write(data, 0, data.length);
		}
	}

	/**
	 * Wraps everything written so far in one element with the given tag.
	 */
	public void wrap(int tag) {
		byte[] content = buffer.toByteArray();
		buffer.reset();
		writeElement(content, tag);
	}

	/**
	 * Writes one element: tag, length and content.
	 */
	public void writeElement(byte[] content, int tag) {
		if (content == null) {
			content = new byte[0];
		}
		buffer.write(tag & 0xff);
		byte[] len = encodeLength(content.length);
		buffer.write(len, 0, len.length);
		buffer.write(content, 0, content.length);
	}

	/**
	 * Writes an int as the shortest two's complement content of an element with the given tag.
	 */
	public void writeInteger(int value, int tag) {
		int n = 4;
		// Drop leading bytes that only repeat the sign of the next byte.
		while (n > 1) {
			int top = (value >> ((n - 1) * 8)) & 0xff;
			int nextSign = (value >> ((n - 2) * 8)) & 0x80;
			if ((top == 0 && nextSign == 0) || (top == 0xff && nextSign != 0)) {
				n--;
			} else {
				break;
			}
		}
		byte[] content = new byte[n];
		for (int i = 0; i < n; i++) {
			content[i] = (byte) (value >> ((n - 1 - i) * 8));
		}
		writeElement(content, tag);
	}

	/**
	 * Writes a value under a tag; an INTEGER value is taken as unsigned big-endian bytes and
	 * written as the shortest positive integer.
	 */
	public void writeValue(byte[] value, int tag) {
		if (tag == 0x02) {
			int start = 0;
			while (start < value.length - 1 && value[start] == 0) {
				start++;
			}
			boolean pad = value.length > 0 && (value[start] & 0x80) != 0;
			byte[] content = new byte[value.length - start + (pad ? 1 : 0)];
			System.arraycopy(value, start, content, pad ? 1 : 0, value.length - start);
			value = content;
		}
		writeElement(value, tag);
	}

	/**
	 * Starts a SEQUENCE; finishSequence wraps what was written since.
	 */
	public void startSequence() {
		sequenceStart = buffer.size();
	}

	/**
	 * Wraps what was written since startSequence in a SEQUENCE (0x30) and returns all bytes.
	 */
	public byte[] finishSequence() {
		byte[] all = buffer.toByteArray();
		int start = sequenceStart < 0 ? 0 : sequenceStart;
		byte[] content = new byte[all.length - start];
		System.arraycopy(all, start, content, 0, content.length);
		buffer.reset();
		buffer.write(all, 0, start);
		writeElement(content, 0x30);
		sequenceStart = -1;
		return toByteArray();
	}

	public byte[] toByteArray() {
		return buffer.toByteArray();
	}

	/**
	 * DER definite length: short form below 128, else 0x80 | count followed by the bytes.
	 */
	static byte[] encodeLength(int length) {
		if (length < 0x80) {
			return new byte[] { (byte) length };
		}
		int count = 0;
		for (int v = length; v != 0; v >>>= 8) {
			count++;
		}
		byte[] out = new byte[count + 1];
		out[0] = (byte) (0x80 | count);
		for (int i = 0; i < count; i++) {
			out[count - i] = (byte) (length >>> (8 * i));
		}
		return out;
	}
}
