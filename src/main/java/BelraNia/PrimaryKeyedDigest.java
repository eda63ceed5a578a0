package BelraNia;

/**
 * HMAC-MD5: the first half of the TLS 1.0 / 1.1 PRF.
 */
class PrimaryKeyedDigest extends KeyedDigest {
	public PrimaryKeyedDigest(byte[] key) throws CryptoException {
		super("MD5", key);
	}
}
