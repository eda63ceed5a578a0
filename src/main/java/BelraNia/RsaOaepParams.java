package BelraNia;

/**
 * RSAES-OAEP-params: [0] hash AlgorithmIdentifier (default SHA-1), [1] mask generation (default
 * MGF1 with SHA-1), [2] source of the label (default pSpecified with an empty label). Fields
 * holding their defaults are left out of the encoding.
 */
class RsaOaepParams extends CodecBase {
	AlgorithmIdentifierCoder hashAlgorithm = new AlgorithmIdentifierCoder();
	MaskGenAlgorithm maskGenAlgorithm = new MaskGenAlgorithm();
	AlgorithmIdentifierCoder pSourceAlgorithm = new AlgorithmIdentifierCoder();

	public RsaOaepParams() {
		this.tag = 0x30;
		hashAlgorithm.algorithm.value = "1.3.14.3.2.26";
		hashAlgorithm.parameters.setPresent(false);
		pSourceAlgorithm.algorithm.value = "1.2.840.113549.1.1.9";
		pSourceAlgorithm.parameters = new PSpecifiedParams();
	}

	@Override
	protected int decodeBody(byte[] data, int num) throws DecompressException {
		int end = indefiniteLength ? data.length : num + length;
		if (num < end && peekTag(data, num) == 160) {
			CodecBase cb = new CodecBase();
			cb.setTag(160);
			num = cb.decode(data, num);
			this.hashAlgorithm.decode(cb.content);
		}
		if (num < end && peekTag(data, num) == 161) {
			CodecBase cb = new CodecBase();
			cb.setTag(161);
			num = cb.decode(data, num);
			this.maskGenAlgorithm.decode(cb.content);
		}
		if (num < end && peekTag(data, num) == 162) {
			CodecBase cb = new CodecBase();
			cb.setTag(162);
			num = cb.decode(data, num);
			this.pSourceAlgorithm.decode(cb.content);
		}
		return finishDecode(data, num);
	}

	@Override
	public void encode(DerWriter out) throws DecompressException {
		DerWriter sequence = new DerWriter();
		if (!"1.3.14.3.2.26".equals(hashAlgorithm.algorithm.value)) {
			DerWriter part = new DerWriter();
			hashAlgorithm.encode(part);
			part.wrap(160);
			sequence.write(part.toByteArray());
		}
		if (!"1.3.14.3.2.26".equals(maskGenAlgorithm.hashAlgorithm.algorithm.value)) {
			DerWriter part = new DerWriter();
			maskGenAlgorithm.encode(part);
			part.wrap(161);
			sequence.write(part.toByteArray());
		}
		if (pSourceAlgorithm.parameters.content != null && pSourceAlgorithm.parameters.content.length > 0) {
			DerWriter part = new DerWriter();
			pSourceAlgorithm.encode(part);
			part.wrap(162);
			sequence.write(part.toByteArray());
		}
		sequence.wrap(tag);
		out.write(sequence.toByteArray());
	}
}
