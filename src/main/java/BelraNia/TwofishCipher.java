package BelraNia;

/**
 * Twofish: keys of 128 to 256 bits, 128-bit blocks, run by TwofishEncryptor and KeyedCipherStream.
 */
public class TwofishCipher extends SymmetricAlgorithm {
	public TwofishCipher() {
		super("Twofish");
		this.legalKeySizes = new SizeRange[] { new SizeRange(128, 256, 64) };
		this.legalBlockSizes = new SizeRange[] { new SizeRange(128, 128, 128) };
		this.keySize = 256;
		this.blockSize = 128;
		this.feedbackSize = 128;
	}

	@Override
	public CryptoTransform buildEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new TwofishEncryptor(key, iv, cipherMode, paddingMode, feedbackSize);
	}

	@Override
	public CryptoTransform buildDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new KeyedCipherStream(key, iv, cipherMode, paddingMode, feedbackSize);
	}
}
