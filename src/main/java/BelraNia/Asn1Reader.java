package BelraNia;

import java.math.BigInteger;

/**
 * Reads DER elements one after another from a byte array.
 */
class Asn1Reader {
	private final byte[] data;
	private int pos;
	private int end;
	private int lastTag = -1;

	public Asn1Reader(byte[] data) {
		this.data = data;
		this.pos = 0;
		this.end = data.length;
	}

	/**
	 * Reads the tag and length of a constructed element and moves into its content.
	 */
	public void readSequenceHeader() throws DecompressException {
		int length = readHeader();
		end = pos + length;
	}

	/**
	 * Reads an INTEGER element.
	 */
	public BigInteger readInteger() throws DecompressException {
		byte[] value = readElement();
		if (lastTag != 0x02 || value.length == 0) {
			throw new DecompressException(446, "Error decoding.");
		}
		return new BigInteger(value);
	}

	/**
	 * Reads an OBJECT IDENTIFIER element as its dotted string.
	 */
	public String readOid() throws DecompressException {
		byte[] value = readElement();
		if (lastTag != 0x06) {
			throw new DecompressException(446, "Error decoding.");
		}
		return Asn1ObjectIdentifier.fromBytes(value);
	}

	/**
	 * Reads the next element and returns its content; lastTag then gives its tag.
	 */
	public byte[] readElement() throws DecompressException {
		int length = readHeader();
		byte[] value = new byte[length];
		System.arraycopy(data, pos, value, 0, length);
		pos += length;
		return value;
	}

	/**
	 * The tag of the element read last.
	 */
	public int lastTag() {
		return lastTag;
	}

	public boolean isAtEnd() {
		return pos >= end;
	}

	private int readHeader() throws DecompressException {
		if (pos + 2 > end) {
			throw new DecompressException(446, "Error decoding.");
		}
		lastTag = data[pos++] & 0xff;
		int length = data[pos++] & 0xff;
		if (length > 0x80) {
			int count = length & 0x7f;
			if (count > 4 || pos + count > end) {
				throw new DecompressException(446, "Error decoding.");
			}
			length = 0;
			for (int i = 0; i < count; i++) {
				length = (length << 8) | (data[pos++] & 0xff);
			}
		} else if (length == 0x80) {
			throw new DecompressException(446, "Error decoding.");
		}
		if (length < 0 || pos + length > end) {
			throw new DecompressException(446, "Error decoding.");
		}
		return length;
	}
}
