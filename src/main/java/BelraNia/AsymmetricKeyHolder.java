package BelraNia;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Holds a JCA key pair built from decoded key data.
 */
class AsymmetricKeyHolder {
	protected int keyType;
	public PublicKey publicKey;
	public PrivateKey privateKey;

	/**
	 * The key factory of the algorithm, from the named provider when one is given.
	 */
	protected KeyFactory getKeyFactory(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		if (provider == null || provider.length() == 0) {
			return KeyFactory.getInstance(algorithm);
		}
		return KeyFactory.getInstance(algorithm, provider);
	}

	/**
	 * The key size in bits; 0 when it is not known.
	 */
	public int getKeySize() {
		return 0;
	}
}
