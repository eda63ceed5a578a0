package BelraNia;

/**
 * PKCS#12 SafeBag: SEQUENCE { bagId OBJECT IDENTIFIER, bagValue [0] EXPLICIT, bagAttributes SET
 * OF Attribute OPTIONAL }.
 */
class SafeBag extends CodecBase {
	Asn1ObjectIdentifier bagId = new Asn1ObjectIdentifier();
	CompositeDecoder bagValue = new CompositeDecoder();
	SequenceTypeBase bagAttributes = new SequenceTypeBase();

	public SafeBag() {
		this.tag = 0x30;
		bagValue.chained = new CodecBase();
		bagAttributes.setTag(0x31);
	}

	@Override
	public void encode(DerWriter out) throws DecompressException {
		DerWriter inner = new DerWriter();
		bagId.encode(inner);
		bagValue.encode(inner);
		if (bagAttributes.isPresent()) {
			bagAttributes.encode(inner);
		}
		inner.wrap(tag);
		out.write(inner.toByteArray());
	}

	@Override
	protected int decodeBody(byte[] data, int offset) throws DecompressException {
		int pos = bagId.decode(data, offset);
		if (!bagId.decoded) {
			return pos;
		}
		pos = bagValue.decode(data, pos);
		if (!bagValue.decoded) {
			return pos;
		}
		if (pos < offset + length && peekTag(data, pos) == 0x31) {
			pos = bagAttributes.decode(data, pos);
			if (!bagAttributes.decoded) {
				return pos;
			}
		}
		return finishDecode(data, pos);
	}
}
