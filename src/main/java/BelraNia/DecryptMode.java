package BelraNia;

/**
 * The decrypting side of EncryptMode: its block hook also receives additional authenticated data
 * (none when called from the base).
 */
public abstract class DecryptMode extends EncryptMode {

	protected DecryptMode(byte[] iv, int blockSize, int outputBlockSize, int mode, int padding, int feedbackSize) {
		super(iv, blockSize, outputBlockSize, mode, padding, feedbackSize);
	}

	public abstract void processBlock(byte[] block, byte[] output, byte[] aad, int offset) throws Exception;

	@Override
	public void processBlock(byte[] block, byte[] output, int offset) throws Exception {
		processBlock(block, output, null, offset);
	}
}
