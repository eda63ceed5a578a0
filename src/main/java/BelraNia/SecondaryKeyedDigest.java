package BelraNia;

/**
 * HMAC-SHA1: the second half of the TLS 1.0 / 1.1 PRF.
 */
class SecondaryKeyedDigest extends KeyedDigest {
	public SecondaryKeyedDigest(byte[] key) throws CryptoException {
		super("SHA1", key);
	}
}
