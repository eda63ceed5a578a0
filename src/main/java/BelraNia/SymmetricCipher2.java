/*
 * Holds the key, IV, size ranges and mode settings for a symmetric cipher, and leaves key and IV
 * generation and the building of transforms to subclasses. setKey and setIv take the size in bits
 * from the array length and store a copy; setKey refuses sizes outside keySizeRanges.
 * createEncryptor first fills a missing key or IV through the subclass generators. createDecryptor
 * passes whatever is stored, even null, so the key and IV must be set or generated before
 * decrypting.
 */
package BelraNia;

public abstract class SymmetricCipher2 {
	protected int keySize;
	protected int blockSize;
	protected int ivSize;

	protected byte[] iv = null;
	protected byte[] key = null;

	protected SizeRange[] blockSizeRanges;
	protected SizeRange[] keySizeRanges;

	protected int algorithmMode;
	protected int paddingMode;
	
	public int getKeySize ()
	{
		return this.keySize;
	}
	public void setKeySize(int keySize) throws CryptoException
	{
		if (!this.isValidKeySize(keySize))
		{
			throw new CryptoException("Key size is not valid for this algorithm.");
		}

		this.keySize = keySize;
	}

	public int getBlockSize ()
	{
		return this.blockSize;
	}

	public void setBlockSize(int blockSize) throws CryptoException
	{
		if (!this.isValidBlockSize(blockSize))
		{
			throw new CryptoException("Block size is not valid for this algorithm.");
		}

		this.blockSize = blockSize;
	}

	public void setIvSize(int ivSize)
	{
		this.ivSize = ivSize;
	}

	public void setIv(byte[] iv)
	{
		this.setIvSize(iv.length * 8);
		this.iv = (byte[])iv.clone();
	}

	public void setKey(byte[] key) throws CryptoException
	{
		// A 16-byte key gives 128 bits, which must fall on one of the key size ranges, or the
		// exception is thrown before the key is stored.
		this.setKeySize(key.length * 8);
		this.key = (byte[])key.clone();
	}

	public void setAlgorithmMode(int algorithmMode)
	{
		this.algorithmMode = algorithmMode;
	}

	public void setPaddingMode(int paddingMode)
	{
		this.paddingMode = paddingMode;
	}

	public CryptoTransform createEncryptor() throws CryptoException
	{
		if (this.key == null)
		{
			this.generateKey();
		}

		if (this.iv == null)
		{
			this.generateIv();
		}

		return this.makeEncryptor(this.key, this.iv);
	}

	public CryptoTransform createDecryptor() throws CryptoException
	{
		return this.makeDecryptor(this.key, this.iv);
	}

    public abstract void generateKey() throws CryptoException;

    public abstract void generateIv() throws CryptoException;

    public abstract CryptoTransform makeEncryptor(byte[] key, byte[] iv) throws CryptoException;

    public abstract CryptoTransform makeDecryptor(byte[] key, byte[] iv) throws CryptoException;

	public boolean isValidKeySize(int keySize)
	{
		for (int i = 0; i < this.keySizeRanges.length; i++)
		{
			SizeRange sizeRange = this.keySizeRanges[i];

			// Steps from the minimum until the maximum is reached exactly.
			int size = sizeRange.getMin();
			// For a range of 128 to 256 with step 64, the loop tests 128, 192 and 256, then moves
			// on to the next range.
			while (true)
			{
				if (size == keySize)
				{
					return true;
				}

				if (size == sizeRange.getMax())
				{
					break;
				}

				size += sizeRange.getStep();
			}
		}

		return false;
	}

	private boolean isValidBlockSize(int blockSize)
	{
		for (int i = 0; i < this.blockSizeRanges.length; i++)
		{
			SizeRange sizeRange = (SizeRange)this.blockSizeRanges[i];

			// Unlike the key check, this loop also ends once size passes the maximum. A zero step
			// tests only the minimum, so a range of 64 to 64 with step 0 accepts just 64.
			for (int size = sizeRange.getMin(); size <= sizeRange.getMax(); size += sizeRange.getStep())
			{
				if (size == blockSize)
				{
					return true;
				}

				if (sizeRange.getStep() == 0)
				{
					break;
				}
			}
		}

		return false;
	}
}
