package BelraNia;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A digest by algorithm name ("SHA256", "SHA384" ...): an HMAC when a key is given, a plain digest
 * when the key is null.
 */
public class KeyedDigest {
	private final MessageDigest digest;
	private final Mac mac;

	public KeyedDigest(String algorithm, byte[] key) throws CryptoException {
		String name = algorithm.toUpperCase().replace("-", "");
		try {
			if (key == null) {
				this.mac = null;
				this.digest = MessageDigest.getInstance(name.length() > 3 && name.startsWith("SHA") ? "SHA-" + name.substring(3) : name);
			} else {
				this.digest = null;
				this.mac = Mac.getInstance("Hmac" + name);
				this.mac.init(new SecretKeySpec(key, "Hmac" + name));
			}
		} catch (GeneralSecurityException ex) {
			throw new CryptoException("Hash algorithm \"" + algorithm + "\" is not supported.");
		}
	}

	/**
	 * The output size in bits.
	 */
	public int getOutputBits() {
		return 8 * (mac != null ? mac.getMacLength() : digest.getDigestLength());
	}

	/**
	 * The digest (or HMAC) of data.
	 */
	public byte[] compute(byte[] data) {
		return mac != null ? mac.doFinal(data) : digest.digest(data);
	}
}
