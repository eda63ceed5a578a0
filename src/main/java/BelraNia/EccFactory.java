/*
 * Static factory that returns an EccAlgorithm for the name "ECC", and declares the key-pair
 * generation and parameter setup that ECC implementations supply.
 */
package BelraNia;

/**
 * ECC algorithm factory.
 */
public abstract class EccFactory extends CipherBlock {
	public static CipherBlock createDefault() throws CryptoException {
		return create("ECC");
	}

	public static CipherBlock create(String algName) throws CryptoException {
		// Exact, case-sensitive match.
		if (algName.equals("ECC"))
			return new EccAlgorithm();

		throw new CryptoException("ECC implementation " + algName + " is not supported.");
	}

	public abstract EcKey generateKeyPair(boolean fullKey) throws CryptoException;

	public abstract void initParameters(EcKey xmlKey) throws CryptoException;
}
