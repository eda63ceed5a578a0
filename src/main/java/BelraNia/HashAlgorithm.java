package BelraNia;

/**
 * A hash algorithm: computeHash gives the digest of a whole message.
 */
public abstract class HashAlgorithm {

	/**
	 * The digest of data.
	 */
	public abstract byte[] computeHash(byte[] data);
}
