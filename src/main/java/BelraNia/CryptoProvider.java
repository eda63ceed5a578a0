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
	 * A new instance of the class through its no-argument constructor.
	 */
	protected static Object instantiate(Class<?> type) throws Exception {
		return type.getDeclaredConstructor().newInstance();
	}
}
