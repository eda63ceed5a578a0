package BelraNia;

/**
 * A BlockCipher whose transforms are carried out by the platform cipher of the given name.
 * Defaults: cipher mode 1 (CBC) and padding 2 (PKCS7).
 */
public abstract class SymmetricAlgorithm extends BlockCipher {
	protected final String algorithmName;
	protected int cipherMode = 1;
	protected int paddingMode = 2;
	protected int feedbackSize;

	protected SymmetricAlgorithm(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	public void setCipherMode(int cipherMode) {
		this.cipherMode = cipherMode;
	}

	public int getPaddingMode() {
		return paddingMode;
	}

	public void setPaddingMode(int paddingMode) {
		this.paddingMode = paddingMode;
	}

	/**
	 * Sets the cipher mode of a cipher made by BlockCipher.create.
	 */
	public static void configure(BlockCipher cipher, int cipherMode) {
		if (cipher instanceof SymmetricAlgorithm) {
			((SymmetricAlgorithm) cipher).setCipherMode(cipherMode);
		}
	}

	@Override
	public void generateKey() throws CryptoException {
		setKey(CryptoUtils.randomBytes(keySize / 8));
	}

	@Override
	public void generateIv() throws CryptoException {
		setIv(CryptoUtils.randomBytes(blockSize / 8));
	}

	@Override
	public CryptoTransform buildEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new JcaTransform(algorithmName, key, iv, cipherMode, paddingMode, feedbackSize, true);
	}

	@Override
	public CryptoTransform buildDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new JcaTransform(algorithmName, key, iv, cipherMode, paddingMode, feedbackSize, false);
	}

	/**
	 * Refuses an 8-byte DES key part that is one of the four weak keys (parity bits ignored).
	 */
	protected void checkKeyPart(byte[] key, int offset) throws CryptoException {
		for (int w : new int[] { 0x00, 0xFE, 0xE0F1, 0x1F0E }) {
			boolean weak = true;
			for (int i = 0; i < 8 && weak; i++) {
				int expected = w < 256 ? w : (i < 4 ? (w >> 8) : (w & 255));
				weak = ((key[offset + i] ^ expected) & 0xFE) == 0;
			}
			if (weak) {
				throw new CryptoException("Specified key is a known weak key for 'DES' and cannot be used.");
			}
		}
	}
}
