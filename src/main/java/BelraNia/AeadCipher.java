package BelraNia;

/**
 * A transform that also authenticates: the encryptor gives the tag, the decryptor checks it.
 */
public interface AeadCipher extends CryptoTransform {

	byte[] getTag();

	void setTag(byte[] tag);
}
