package BelraNia;

public class CipherSpec extends CipherSpecBase {
	public CipherSpec() {
		// Key and block sizes range from 8 to 2048 bits in steps of 8.
		keySizes = new SizeRange[] { new SizeRange(8, 2048, 8) };
		blockSizes = new SizeRange[] { new SizeRange(8, 2048, 8) };
		ivSizeBits = 64;
		tagSizeBits = 64;
		keySizeBits = 128;
		parallelism = 1;
		iterationCount = 1;
	}

	@Override
	public void generateKey() throws CryptoException {
		// 128 bits / 8 = 16 random key bytes.
		setKey(CryptoUtils.randomBytes(keySizeBits / 8));
	}

	@Override
	public void generateIv() throws CryptoException {
		// 64 bits / 8 = 8 random IV bytes.
		setIv(CryptoUtils.randomBytes(ivSizeBits / 8));
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new EncryptTransform(key, iv, parallelism, iterationCount);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new DecryptTransform(key, iv, parallelism, iterationCount);
	}
}
