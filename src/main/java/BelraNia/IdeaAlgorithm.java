package BelraNia;

/**
 * IDEA: 128-bit keys, 64-bit blocks, run by IdeaEncryptor and IdeaCipher.
 */
public class IdeaAlgorithm extends SymmetricAlgorithm {
	public IdeaAlgorithm() {
		super("IDEA");
		this.legalKeySizes = new SizeRange[] { new SizeRange(128, 128, 0) };
		this.legalBlockSizes = new SizeRange[] { new SizeRange(64, 64, 64) };
		this.keySize = 128;
		this.blockSize = 64;
		this.feedbackSize = 64;
	}

	@Override
	public CryptoTransform buildEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new IdeaEncryptor(key, iv, cipherMode, paddingMode, feedbackSize);
	}

	@Override
	public CryptoTransform buildDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new IdeaCipher(key, iv, cipherMode, paddingMode, feedbackSize);
	}
}
