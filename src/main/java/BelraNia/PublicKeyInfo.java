package BelraNia;

/**
 * SubjectPublicKeyInfo: SEQUENCE { AlgorithmIdentifier, BIT STRING key }.
 */
class PublicKeyInfo {
	public AlgorithmIdentifierCoder algorithm;
	public byte[] key;

	public byte[] encode() throws DecompressException {
		DerWriter out = new DerWriter();
		algorithm.encode(out);
		// No unused bits in the last octet.
		byte[] bits = new byte[key.length + 1];
		System.arraycopy(key, 0, bits, 1, key.length);
		new RawBytesEncoder(bits).encode(out);
		out.wrap(0x30);
		return out.toByteArray();
	}
}
