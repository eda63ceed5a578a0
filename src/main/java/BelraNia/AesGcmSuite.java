/*
 * Configures a symmetric suite with a fixed 128-bit key size and 64-bit IV and block defaults,
 * generates random keys and IVs, and builds XxteaTransform encryptors and decryptors that differ
 * only in their direction flag.
 */
package BelraNia;

public class AesGcmSuite extends SymmetricCipher2 {
	/**
	 * Create an instance of this suite using defaults.
	 */
	public AesGcmSuite() {
		keySizeRanges = new SizeRange[] { new SizeRange(128, 128, 0) };
		blockSizeRanges = new SizeRange[] { new SizeRange(64, 2147483615, 32) };
		ivSize = 64;
		blockSize = 64;
		keySize = 128;
		algorithmMode = 1;
		paddingMode = 1;
	}

	@Override
	public void generateKey() throws CryptoException {
		// Sizes are in bits, so the 128-bit default yields 16 random key bytes, and the 64-bit IV
		// below yields 8.
		setKey(CryptoUtils.randomBytes(keySize / 8));
	}

	@Override
	public void generateIv() throws CryptoException {
		setIv(CryptoUtils.randomBytes(ivSize / 8));
	}

	@Override
	public CryptoTransform makeDecryptor(byte[] nonce, byte[] key) throws CryptoException {
		return new XxteaTransform(nonce, key, algorithmMode, paddingMode, blockSize, false);
	}

	@Override
	public CryptoTransform makeEncryptor(byte[] nonce, byte[] key) throws CryptoException {
		return new XxteaTransform(nonce, key, algorithmMode, paddingMode, blockSize, true);
	}
}
