package BelraNia;

/**
 * A BlockCipher that is a keystream generator: transform fills an array with keystream bytes,
 * and the transforms XOR the data with them. Keys of 40 to 2048 bits, no IV.
 */
public abstract class StreamCipher extends BlockCipher {

	protected StreamCipher() {
		this.legalKeySizes = new SizeRange[] { new SizeRange(40, 2048, 8) };
		this.legalBlockSizes = new SizeRange[] { new SizeRange(8, 8, 0) };
		this.keySize = 128;
		this.blockSize = 8;
	}

	/**
	 * Starts the keystream for the key.
	 */
	public abstract void initKey(byte[] key);

	/**
	 * Fills data with the next keystream bytes.
	 */
	public abstract void transform(byte[] data);

	public abstract void process(byte[] data);

	@Override
	public void generateKey() throws CryptoException {
		setKey(CryptoUtils.randomBytes(keySize / 8));
	}

	@Override
	public void generateIv() throws CryptoException {
		setIv(new byte[0]);
	}

	@Override
	public CryptoTransform buildEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new Keystream(key);
	}

	@Override
	public CryptoTransform buildDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new Keystream(key);
	}

	/**
	 * Each transform runs its own keystream, so encryptor and decryptor do not share state.
	 */
	private class Keystream implements CryptoTransform {
		private final StreamCipher generator;

		Keystream(byte[] key) throws CryptoException {
			try {
				generator = StreamCipher.this.getClass().getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException ex) {
				throw new CryptoException(DecompressException.describe(ex));
			}
			generator.initKey(key);
		}

		@Override
		public int getBlockSize() {
			return 1;
		}

		@Override
		public int processInto(byte[] in, int inOffset, int len, byte[] out, int outOffset) {
			byte[] stream = new byte[len];
			generator.process(stream);
			for (int i = 0; i < len; i++) {
				out[outOffset + i] = (byte) (in[inOffset + i] ^ stream[i]);
			}
			return len;
		}

		@Override
		public byte[] process(byte[] in, int offset, int len) {
			byte[] out = new byte[len];
			processInto(in, offset, len, out, 0);
			return out;
		}
	}
}
