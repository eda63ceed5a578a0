/*
 * Keeps the key, IV, sizes, rounds and flags that symmetric ciphers share, and leaves key
 * generation and transform building to subclasses. The key and block size setters check each value
 * against the subclass's legal ranges and throw CryptoException when no range matches. A static
 * factory picks the concrete cipher by name.
 */
package BelraNia;

public abstract class BlockCipher {
	protected int ivSize;
	protected int keySize;
	protected int blockSize;
	protected byte[] iv = null;
	protected byte[] key = null;
	/**
	 * Subclasses must set both range arrays before any size is validated.
	 */
	protected SizeRange[] legalKeySizes;
	protected SizeRange[] legalBlockSizes;
	protected int rounds;
	protected int flags;

	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int value) throws CryptoException {
		if (!this.isValidKeySize(value)) {
			throw new CryptoException("Key size is not valid for this algorithm.");
		} else {
			this.keySize = value;
		}
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int value) throws CryptoException {
		if (!this.isValidBlockSize(value)) {
			throw new CryptoException("Block size is not valid for this algorithm.");
		} else {
			this.blockSize = value;
		}
	}

	public int getIvSize() {
		return ivSize;
	}

	public void setIvSize(int value) {
		this.ivSize = value;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] value) {
		// A 16-byte IV gives an ivSize of 128, and the array is cloned so later edits by the
		// caller do not reach it.
		this.setIvSize(value.length * 8);
		this.iv = (byte[]) value.clone();
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] value) throws CryptoException {
		// The size check runs first, so an invalid key throws and the old key stays; a 24-byte key
		// is checked as 192 bits.
		this.setKeySize(value.length * 8);
		this.key = (byte[]) value.clone();
	}

	public SizeRange[] getLegalBlockSizes() {
		return legalBlockSizes;
	}

	public SizeRange[] getLegalKeySizes() {
		return legalKeySizes;
	}

	public int getRounds() {
		return rounds;
	}

	public void setRounds(int value) {
		this.rounds = value;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int value) {
		this.flags = value;
	}

	/**
	 * A missing key or IV is generated by the subclass before the encryptor is built.
	 */
	public CryptoTransform createEncryptor() throws CryptoException {
		if (key == null) {
			this.generateKey();
		}

		if (iv == null) {
			this.generateIv();
		}

		return this.buildEncryptor(key, iv);
	}

	/**
	 * Generates nothing; the current key and IV are passed on as they are.
	 */
	public CryptoTransform createDecryptor() throws CryptoException {
		return this.buildDecryptor(key, iv);
	}
	
	public abstract void generateKey() throws CryptoException;
	public abstract void generateIv() throws  CryptoException;
	public abstract CryptoTransform buildEncryptor(byte[] key, byte[] iv) throws CryptoException;
	public abstract CryptoTransform buildDecryptor(byte[] key, byte[] iv) throws CryptoException;

	public static BlockCipher createDefault() throws CryptoException {
		return create("AES");
	}

	/**
	 * Names match exactly and case-sensitively, and any unlisted name throws.
	 */
	public static BlockCipher create(final String algName) throws CryptoException {
		if (algName.equals("AES")) {
			return new AesCipher();
		} else if (algName.equals("DES")) {
			return new DesCipher();
		} else if (algName.equals("3DES") || algName.equals("TripleDES")) {
			return new TripleDesAlgorithm();
		} else if (algName.equals("CAST5") || algName.equals("CAST-128")) {
			return new Cast5Cipher();
		} else if (algName.equals("BLOWFISH")) {
			return new BlowfishCipher();
		} else if (algName.equals("TWOFISH")) {
			return new TwofishCipher();
		} else if (algName.equals("IDEA")) {
			return new IdeaAlgorithm();
		} else if (algName.equals("RC4")) {
			return new Rc4Cipher();
		} else {
			throw new CryptoException("Cryptographic algorithm " + algName + " is not supported.");
		}
	}

	/**
	 * Steps up from min by step until the size equals bitLength or lands exactly on max. With min
	 * 128, max 256 and step 64 it tries 128, 192 and 256, so 160 moves on to the next range.
	 */
	public boolean isValidKeySize(int bitLength) {
		for (int i = 0; i < this.legalKeySizes.length; ++i) {
			SizeRange lks = this.legalKeySizes[i];

			int size1 = lks.getMin();

			while (true) {
				if (size1 != bitLength) {
					if (size1 != lks.getMax()) {
						size1 += lks.getStep();
						continue;
					}
				} else {
					return true;
				}

				break;
			}
		}

		return false;
	}

	private boolean isValidBlockSize(int bitLength) {
		for (int i = 0; i < legalBlockSizes.length; ++i) {
			SizeRange lbs = legalBlockSizes[i];

			// Tries sizes from min up to max inclusive; with a zero step only min is tested,
			// because the later check ends the loop.
			for (int n = lbs.getMin(); n <= lbs.getMax(); n += lbs.getStep()) {
				if (n == bitLength) {
					return true;
				}

				if (lbs.getStep() == 0) {
					break;
				}
			}
		}

		return false;
	}
}
