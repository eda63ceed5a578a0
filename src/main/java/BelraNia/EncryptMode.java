package BelraNia;

/**
 * Base of the authenticated transforms. In streamMode the data goes through transform as it
 * comes; otherwise block by block through processBlock. The last part is left in buffer, and
 * with customFinal the subclass's finish turns buffer into the final output.
 */
public abstract class EncryptMode implements CryptoTransform {
	protected byte[] iv;
	protected int blockSize;
	protected int outputBlockSize;
	protected int mode;
	protected int padding;
	protected int feedbackSize;
	protected boolean streamMode;
	protected boolean authenticated;
	protected boolean customFinal;
	protected byte[] buffer;

	protected EncryptMode(byte[] iv, int blockSize, int outputBlockSize, int mode, int padding, int feedbackSize) {
		this.iv = iv;
		this.blockSize = blockSize;
		this.outputBlockSize = outputBlockSize;
		this.mode = mode;
		this.padding = padding;
		this.feedbackSize = feedbackSize;
	}

	/**
	 * Transforms one block into output at offset.
	 */
	public abstract void processBlock(byte[] block, byte[] output, int offset) throws Exception;

	/**
	 * Transforms data as it comes and returns what is ready.
	 */
	public abstract byte[] transform(byte[] data, int offset, int size) throws Exception;

	/**
	 * Turns buffer (the last part) into the final output.
	 */
	protected abstract void finish() throws Exception;

	@Override
	public int getBlockSize() {
		return blockSize;
	}

	@Override
	public int processInto(byte[] in, int inOffset, int len, byte[] out, int outOffset) throws CryptoException {
		try {
			if (streamMode) {
				byte[] result = transform(in, inOffset, len);
				System.arraycopy(result, 0, out, outOffset, result.length);
				return result.length;
			}
			if (len % blockSize != 0) {
				throw new CryptoException("Invalid input length: not a multiple of the block size.");
			}
			for (int done = 0; done < len; done += blockSize) {
				byte[] block = new byte[blockSize];
				System.arraycopy(in, inOffset + done, block, 0, blockSize);
				processBlock(block, out, outOffset + done);
			}
			return len;
		} catch (CryptoException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CryptoException(DecompressException.describe(ex));
		}
	}

	@Override
	public byte[] process(byte[] in, int offset, int len) throws CryptoException {
		buffer = new byte[len];
		System.arraycopy(in, offset, buffer, 0, len);
		if (customFinal) {
			try {
				finish();
			} catch (CryptoException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new CryptoException(DecompressException.describe(ex));
			}
			return buffer;
		}
		byte[] out = new byte[len];
		return java.util.Arrays.copyOf(out, processInto(buffer, 0, len, out, 0));
	}
}
