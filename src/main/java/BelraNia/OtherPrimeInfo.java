package BelraNia;

/**
 * PKCS#1 OtherPrimeInfo: SEQUENCE { prime, exponent, coefficient } of INTEGERs.
 */
class OtherPrimeInfo extends CodecBase {
	CodecBase prime = new CodecBase();
	CodecBase exponent = new CodecBase();
	CodecBase coefficient = new CodecBase();

	public OtherPrimeInfo() {
		this.tag = 0x30;
		prime.setTag(0x02);
		exponent.setTag(0x02);
		coefficient.setTag(0x02);
	}

	@Override
	public void encode(DerWriter out) throws DecompressException {
		DerWriter inner = new DerWriter();
		prime.encode(inner);
		exponent.encode(inner);
		coefficient.encode(inner);
		inner.wrap(tag);
		out.write(inner.toByteArray());
	}

	@Override
	protected int decodeBody(byte[] data, int offset) throws DecompressException {
		int pos = prime.decode(data, offset);
		if (!prime.decoded) {
			return pos;
		}
		pos = exponent.decode(data, pos);
		if (!exponent.decoded) {
			return pos;
		}
		pos = coefficient.decode(data, pos);
		if (!coefficient.decoded) {
			return pos;
		}
		return finishDecode(data, pos);
	}
}
