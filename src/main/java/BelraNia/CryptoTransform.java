package BelraNia;

/**
 * One direction of a keyed cipher: whole blocks through processInto, the last part through process.
 */
public interface CryptoTransform {

	/**
	 * The block size in bytes.
	 */
	int getBlockSize();

	/**
	 * Transforms len bytes of in (whole blocks) into out and returns the number of bytes written.
	 */
	int processInto(byte[] in, int inOffset, int len, byte[] out, int outOffset) throws CryptoException;

	/**
	 * Transforms the last part of the data, applying or removing the padding, and returns the result.
	 */
	byte[] process(byte[] in, int offset, int len) throws CryptoException;
}
