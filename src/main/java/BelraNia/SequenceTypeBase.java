package BelraNia;

import java.util.Vector;

/**
 * SEQUENCE OF / SET OF: decodes elements made by createElement until the content ends, and
 * encodes them in order inside its tag.
 */
class SequenceTypeBase extends CodecBase {
	protected Vector<CodecBase> elements = new Vector<CodecBase>();

	public SequenceTypeBase() {
		this.tag = 0x30;
	}

	/**
	 * Makes the element object for the next entry; the plain list keeps raw elements.
	 */
	protected CodecBase createElement() {
		return new CodecBase();
	}

	@Override
	public void encode(DerWriter out) throws DecompressException {
		DerWriter inner = new DerWriter();
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).encode(inner);
		}
		inner.wrap(tag);
		out.write(inner.toByteArray());
	}

	@Override
	protected int decodeBody(byte[] data, int offset) throws DecompressException {
		elements.clear();
		int end = offset + length;
		int pos = offset;
		while (indefiniteLength ? !(readByte(data, pos) == 0 && readByte(data, pos + 1) == 0) : pos < end) {
			if (pos >= data.length) {
				return pos;
			}
			CodecBase element = createElement();
			int next = element.decode(data, pos);
			if (!element.decoded) {
				return next;
			}
			elements.add(element);
			pos = next;
		}
		return finishDecode(data, pos);
	}
}
