package BelraNia;

public class AesGcmSuite extends CipherSuite {
	/**
	 * Create an instance of this suite using defaults.
	 */
	public AesGcmSuite() {
		keySizes = new SizeRange[] { new SizeRange(128, 128, 0) };
		// IV sizes run from 64 bits upward in 32-bit steps.
		ivSizes = new SizeRange[] { new SizeRange(64, 2147483615, 32) };
		macKeyBits = 64;
		tagBits = 64;
		nonceBits = 128;
		cipherMode = 1;
		macMode = 1;
	}

	@Override
	public void initNonce() throws CryptoException {
		// The bit sizes are divided by 8 to get bytes; for example 128 bits gives 16 random bytes.
		setNonce(CryptoUtils.randomBytes(nonceBits / 8));
	}

	@Override
	public void initMacKey() throws CryptoException {
		setMacKey(CryptoUtils.randomBytes(macKeyBits / 8));
	}

	@Override
	public CipherProcessor createDecrypter(byte[] nonce, byte[] key) throws CryptoException {
		return new GcmDecrypter(nonce, key, cipherMode, macMode, tagBits);
	}

	@Override
	public CipherProcessor createEncrypter(byte[] nonce, byte[] key) throws CryptoException {
		return new GcmEncrypter(nonce, key, cipherMode, macMode, tagBits);
	}
}
