package BelraNia;

/**
 * ECC algorithm factory.
 */
public abstract class EccFactory extends AsymmetricAlgorithm {
	public static AsymmetricAlgorithm createDefault() throws CryptoException {
		return create("ECC");
	}

	public static AsymmetricAlgorithm create(String algName) throws CryptoException {
		if (algName.equals("ECC"))
			return new EccAlgorithm();

		throw new CryptoException("ECC implementation " + algName + " is not supported.");
	}

	public abstract EccKey generateKeyPair(boolean fullKey) throws CryptoException;

	public abstract void initParameters(EccKey xmlKey) throws CryptoException;
}
