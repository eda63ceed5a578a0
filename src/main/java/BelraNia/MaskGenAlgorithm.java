package BelraNia;

/**
 * Mask generation AlgorithmIdentifier: MGF1 (1.2.840.113549.1.1.8) with a hash
 * AlgorithmIdentifier as its parameters; the default hash is SHA-1.
 */
class MaskGenAlgorithm extends CodecBase {
	Asn1ObjectIdentifier algorithm = new Asn1ObjectIdentifier("1.2.840.113549.1.1.8");
	AlgorithmIdentifierCoder hashAlgorithm = new AlgorithmIdentifierCoder();

	public MaskGenAlgorithm() {
		this.tag = 0x30;
		hashAlgorithm.algorithm.value = "1.3.14.3.2.26";
		hashAlgorithm.parameters.setPresent(false);
	}

	@Override
	public void encode(DerWriter out) throws DecompressException {
		DerWriter inner = new DerWriter();
		algorithm.encode(inner);
		hashAlgorithm.encode(inner);
		inner.wrap(tag);
		out.write(inner.toByteArray());
	}

	@Override
	protected int decodeBody(byte[] data, int offset) throws DecompressException {
		int pos = algorithm.decode(data, offset);
		if (!algorithm.decoded) {
			return pos;
		}
		pos = hashAlgorithm.decode(data, pos);
		if (!hashAlgorithm.decoded) {
			return pos;
		}
		return finishDecode(data, pos);
	}
}
