package BelraNia;

/**
 * A symmetric algorithm with authenticated encryption: IV size ranges, a tag length (in bits,
 * 128 unless a subclass accepts another), and transforms that take additional authenticated data.
 */
public abstract class CipherFactory extends SymmetricCipher2 {
	protected SizeRange[] ivSizeRanges;
	private int tagLength = 128;

	public int getTagLength() {
		return tagLength;
	}

	public void setTagLength(int tagLength) throws CryptoException {
		if (!isSupportedLength(tagLength)) {
			throw new CryptoException("Tag length is not valid for this algorithm.");
		}
		this.tagLength = tagLength;
	}

	/**
	 * True if the algorithm accepts the tag length.
	 */
	protected abstract boolean isSupportedLength(int tagLength);

	public abstract AeadCipher createEncryptor(byte[] key, byte[] iv, byte[] aad) throws CryptoException;

	public abstract AeadCipher createDecryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws CryptoException;

	@Override
	public CryptoTransform makeEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return createEncryptor(key, iv, null);
	}

	/**
	 * The tag is given later through setTag.
	 */
	@Override
	public CryptoTransform makeDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return createDecryptor(key, iv, null, null);
	}
}
