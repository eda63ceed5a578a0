package BelraNia;

/**
 * An ElGamal-style asymmetric algorithm: encryption gives a pair of values, and keys are moved in
 * and out as ElGamalParameters. The key size and its legal sizes are the index and stages of
 * CipherBlock.
 */
public abstract class AsymmetricCipher extends CipherBlock {

	public abstract byte[][] encrypt(byte[] data) throws CryptoException;

	public abstract byte[] decrypt(byte[][] data) throws CryptoException;

	public abstract ElGamalParameters getKeyParameters(boolean includePrivate) throws CryptoException;

	public abstract void setKeyParameters(ElGamalParameters parameters) throws CryptoException;
}
