package BelraNia;

/**
 * Base of the transforms that run one block function (processBlock, working on block in place)
 * in a cipher mode: 1 CBC, 2 ECB, 3 OFB, 4 CFB. Paddings: 1 none, 2 PKCS7, 3 zeros, 4 ANSI X.923,
 * 5 ISO 10126 (0 counts as CBC and PKCS7). A stream cipher (isStreamCipher) hands every piece of data to processBlock as it is.
 * The transforms here are decryptors unless encrypting is set: in OFB and CFB the block function
 * then runs forward, as the subclasses choose for modes 3 and 4.
 */
public abstract class BlockCipherBase implements CryptoTransform {
	protected byte[] block;
	protected int mode;
	protected int padding;
	protected int blockSize;
	protected int outputBlockSize;
	protected int feedbackSize;
	protected boolean encrypting;
	protected boolean keySet;
	protected boolean ivSet;
	protected boolean isStreamCipher;
	protected boolean canReuseTransform;
	protected boolean canTransformMultipleBlocks;
	private byte[] iv;
	private byte[] register;

	protected BlockCipherBase(byte[] iv, int blockSize, int outputBlockSize, int mode, int padding) {
		this(iv, blockSize, outputBlockSize, mode, padding, blockSize * 8);
	}

	/**
	 * blockSize in bytes, feedbackBits for OFB and CFB in bits.
	 */
	protected BlockCipherBase(byte[] iv, int blockSize, int outputBlockSize, int mode, int padding, int feedbackBits) {
		this.blockSize = blockSize;
		this.outputBlockSize = outputBlockSize;
		this.mode = mode;
		this.padding = padding == 0 ? 2 : padding;
		this.feedbackSize = feedbackBits / 8 > 0 && feedbackBits / 8 <= blockSize ? feedbackBits / 8 : blockSize;
		this.iv = new byte[blockSize];
		if (iv != null) {
			System.arraycopy(iv, 0, this.iv, 0, Math.min(iv.length, blockSize));
		}
		this.register = this.iv.clone();
		this.block = new byte[blockSize];
	}

	/**
	 * Transforms block in place.
	 */
	protected abstract void processBlock() throws Exception;

	@Override
	public int getBlockSize() {
		return blockSize;
	}

	private void run() throws CryptoException {
		try {
			processBlock();
		} catch (CryptoException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CryptoException(DecompressException.describe(ex));
		}
	}

	private boolean segmented() {
		return mode == 3 || mode == 4;
	}

	@Override
	public int processInto(byte[] in, int inOffset, int len, byte[] out, int outOffset) throws CryptoException {
		if (isStreamCipher) {
			for (int done = 0; done < len; done += blockSize) {
				int n = Math.min(blockSize, len - done);
				block = new byte[n];
				System.arraycopy(in, inOffset + done, block, 0, n);
				run();
				System.arraycopy(block, 0, out, outOffset + done, n);
			}
			return len;
		}
		int unit = segmented() ? feedbackSize : blockSize;
		if (len % unit != 0) {
			throw new CryptoException("Invalid input length: not a multiple of the block size.");
		}
		for (int done = 0; done < len; done += unit) {
			transformUnit(in, inOffset + done, unit, out, outOffset + done);
		}
		return len;
	}

	private void transformUnit(byte[] in, int off, int n, byte[] out, int outOff) throws CryptoException {
		block = new byte[blockSize];
		if (mode == 2) {
			System.arraycopy(in, off, block, 0, blockSize);
			run();
			System.arraycopy(block, 0, out, outOff, blockSize);
		} else if (!segmented()) {
			byte[] cipherText = new byte[blockSize];
			System.arraycopy(in, off, cipherText, 0, blockSize);
			if (encrypting) {
				for (int i = 0; i < blockSize; i++) {
					block[i] = (byte) (in[off + i] ^ register[i]);
				}
				run();
				System.arraycopy(block, 0, register, 0, blockSize);
				System.arraycopy(block, 0, out, outOff, blockSize);
			} else {
				System.arraycopy(cipherText, 0, block, 0, blockSize);
				run();
				for (int i = 0; i < blockSize; i++) {
					out[outOff + i] = (byte) (block[i] ^ register[i]);
				}
				register = cipherText;
			}
		} else {
			// the register runs through the forward function; n bytes of it are the keystream
			System.arraycopy(register, 0, block, 0, blockSize);
			run();
			byte[] fed = new byte[n];
			for (int i = 0; i < n; i++) {
				byte value = (byte) (in[off + i] ^ block[i]);
				fed[i] = mode == 3 ? block[i] : (encrypting ? value : in[off + i]);
				out[outOff + i] = value;
			}
			System.arraycopy(register, n, register, 0, blockSize - n);
			System.arraycopy(fed, 0, register, blockSize - n, n);
		}
	}

	@Override
	public byte[] process(byte[] in, int offset, int len) throws CryptoException {
		byte[] result;
		if (isStreamCipher || segmented()) {
			int unit = feedbackSize;
			int whole = isStreamCipher ? len : len - len % unit;
			result = new byte[len];
			processInto(in, offset, whole, result, 0);
			if (whole < len) {
				byte[] last = new byte[unit];
				System.arraycopy(in, offset + whole, last, 0, len - whole);
				byte[] lastOut = new byte[unit];
				transformUnit(last, 0, unit, lastOut, 0);
				System.arraycopy(lastOut, 0, result, whole, len - whole);
			}
		} else if (encrypting) {
			int rem = len % blockSize;
			int pad = blockSize - rem;
			if (padding == 1 || padding == 3) {
				if (padding == 1 && rem != 0) {
					throw new CryptoException("Invalid input length: not a multiple of the block size.");
				}
				pad = rem == 0 ? 0 : pad;
			}
			byte[] data = new byte[len + pad];
			System.arraycopy(in, offset, data, 0, len);
			if (pad > 0) {
				if (padding == 2) {
					java.util.Arrays.fill(data, len, data.length, (byte) pad);
				} else if (padding == 5) {
					CryptoUtils.fillRandom(data, len, pad - 1);
				}
				if (padding == 4 || padding == 5) {
					data[data.length - 1] = (byte) pad;
				}
			}
			result = new byte[data.length];
			processInto(data, 0, data.length, result, 0);
		} else {
			byte[] plain = new byte[len];
			processInto(in, offset, len, plain, 0);
			int pad = 0;
			if ((padding == 2 || padding == 4 || padding == 5) && len > 0) {
				pad = plain[len - 1] & 255;
				if (pad < 1 || pad > blockSize) {
					throw new CryptoException("Padding is invalid and cannot be removed.");
				}
				for (int i = len - pad; padding == 2 && i < len; i++) {
					if ((plain[i] & 255) != pad) {
						throw new CryptoException("Padding is invalid and cannot be removed.");
					}
				}
			}
			result = java.util.Arrays.copyOf(plain, len - pad);
		}
		register = iv.clone();
		return result;
	}
}
