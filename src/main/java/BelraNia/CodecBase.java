package BelraNia;

/**
 * One ASN.1 element. decode(byte[], int) reads the tag and length, then hands the content to
 * decodeBody; constructed types override decodeBody to decode their parts and end with
 * finishDecode. An element whose parts are not all in the buffer yet returns the offset reached
 * and keeps decoded false. A plain CodecBase keeps its content as raw bytes.
 */
class CodecBase {
	/** Expected tag; -1 accepts any tag (and encodes as NULL when it has no content). */
	public int tag = -1;
	/** Content length (0 while the length is indefinite). */
	public int length;
	/** Size of the tag and length bytes. */
	public int headerLength;
	public boolean indefiniteLength;
	/** The content bytes, set when the element is decoded. */
	public byte[] content;
	/** True once the whole element has been decoded. */
	public boolean decoded;

	private int contentStart;
	private boolean present = false;
	private boolean required = true;

	public CodecBase() {
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * Whether an optional element is there; optional elements start out absent.
	 */
	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * Writes the element; a plain element writes its raw content under its tag.
	 */
	public void encode(DerWriter out) throws DecompressException {
		if (tag < 0 && content == null) {
			// An untyped element with no value is the ASN.1 NULL.
			out.writeElement(new byte[0], 0x05);
			return;
		}
		out.writeElement(content, tag);
	}

	/**
	 * Returns the DER encoding of the element.
	 */
	public byte[] getEncoded() throws DecompressException {
		DerWriter out = new DerWriter();
		encode(out);
		return out.toByteArray();
	}

	/**
	 * Decodes one whole element from the given bytes.
	 */
	public void decode(byte[] data) throws DecompressException {
		decode(data, 0);
		if (!decoded) {
			throw new DecompressException(446, "Error decoding.");
		}
	}

	/**
	 * Reads the tag and length at offset, then the content through decodeBody. Returns the offset
	 * after the element, or the offset reached when more bytes are needed.
	 */
	public int decode(byte[] data, int offset) throws DecompressException {
		decoded = false;
		if (offset + 2 > data.length) {
			return offset;
		}
		int actual = data[offset] & 0xff;
		if (tag >= 0 && actual != tag) {
			if (!required) {
				present = false;
				return offset;
			}
			throw new DecompressException(446, "Error decoding.");
		}
		tag = actual;
		int pos = offset + 1;
		int first = data[pos++] & 0xff;
		if (first == 0x80) {
			indefiniteLength = true;
			length = 0;
		} else if (first < 0x80) {
			indefiniteLength = false;
			length = first;
		} else {
			int count = first & 0x7f;
			if (count > 4) {
				throw new DecompressException(446, "Error decoding.");
			}
			if (pos + count > data.length) {
				return offset;
			}
			int len = 0;
			for (int i = 0; i < count; i++) {
				len = (len << 8) | (data[pos++] & 0xff);
			}
			indefiniteLength = false;
			length = len;
		}
		headerLength = pos - offset;
		contentStart = pos;
		present = true;
		return decodeBody(data, pos);
	}

	/**
	 * Decodes the content starting at offset. The plain element takes its content as raw bytes.
	 */
	protected int decodeBody(byte[] data, int offset) throws DecompressException {
		if (indefiniteLength) {
			int pos = offset;
			// Skip the nested elements up to the two zero bytes that end the content.
			while (pos + 1 < data.length && !(data[pos] == 0 && data[pos + 1] == 0)) {
				CodecBase inner = new CodecBase();
				int next = inner.decode(data, pos);
				if (!inner.decoded) {
					return next;
				}
				pos = next;
			}
			return finishDecode(data, pos);
		}
		if (offset + length > data.length) {
			return offset;
		}
		return finishDecode(data, offset + length);
	}

	/**
	 * Ends the element at offset: reads the end-of-contents bytes of an indefinite length, keeps
	 * the content bytes and interprets them.
	 */
	protected int finishDecode(byte[] data, int offset) throws DecompressException {
		int end = offset;
		if (indefiniteLength) {
			if (offset + 2 > data.length) {
				return offset;
			}
			end = offset + 2;
			length = offset - contentStart;
		} else {
			end = contentStart + length;
			if (end > data.length) {
				return offset;
			}
		}
		content = new byte[length];
		System.arraycopy(data, contentStart, content, 0, length);
		decoded = true;
		decode();
		return end;
	}

	/**
	 * Interprets the content once the element is decoded; the plain element keeps the bytes.
	 */
	protected void decode() throws DecompressException {
	}

	/**
	 * Returns the tag at pos, or -1 past the end of the data.
	 */
	protected int peekTag(byte[] data, int pos) {
		return readByte(data, pos);
	}

	/**
	 * Returns the byte at pos as 0..255, or -1 past the end of the data.
	 */
	protected int readByte(byte[] data, int pos) {
		if (pos < 0 || pos >= data.length) {
			return -1;
		}
		return data[pos] & 0xff;
	}
}
