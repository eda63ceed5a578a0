package BelraNia;

import java.security.SecureRandom;

/**
 * A source of algorithm objects by name.
 */
public abstract class CryptoProvider {

	public abstract String getName();

	public abstract CipherBlock getAsymmetricAlgorithm(String type) throws CryptoException;

	public abstract HashAlgorithm getHashAlgorithm(String type) throws CryptoException;

	/**
	 * The hash algorithm for the TLS handshake.
	 */
	public abstract HashAlgorithm getTlsHashAlgorithm(String type) throws CryptoException;

	public abstract BinaryValue getKeyedHashAlgorithm(String type) throws CryptoException;

	public abstract SecureRandom getRandomNumberGenerator(String type) throws CryptoException;

	public abstract SymmetricCipher2 getSymmetricAlgorithm(String type) throws CryptoException;

	/**
	 * The default hash algorithm, SHA-1.
	 */
	public static HashAlgorithm createHashAlgorithm() {
		return new HashAlgorithm() {
			@Override
			public byte[] computeHash(byte[] data) {
				try {
					return java.security.MessageDigest.getInstance("SHA-1").digest(data);
				} catch (java.security.NoSuchAlgorithmException ex) {
					throw new IllegalStateException(ex);
				}
			}
		};
	}

	/**
	 * A new instance of the class through its no-argument constructor.
	 */
	protected static Object instantiate(Class<?> type) throws Exception {
		return type.getDeclaredConstructor().newInstance();
	}
}
