package BelraNia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest by name ("MD5", "SHA1", "SHA256" ...) fed in pieces.
 */
class MessageDigestEngine {
	private final MessageDigest digest;

	private MessageDigestEngine(MessageDigest digest) {
		this.digest = digest;
	}

	public static MessageDigestEngine getInstance(String name) throws CryptoException {
		String jdkName = name.toUpperCase().replace("-", "");
		if (jdkName.length() > 3 && jdkName.startsWith("SHA")) {
			jdkName = "SHA-" + jdkName.substring(3);
		}
		try {
			return new MessageDigestEngine(MessageDigest.getInstance(jdkName));
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException("Hash algorithm \"" + name + "\" is not supported.");
		}
	}

	public void reset() {
		digest.reset();
	}

	public void update(byte[] data, int offset, int len) {
		digest.update(data, offset, len);
	}

	/**
	 * Hashes the input and passes it through unchanged to output.
	 */
	public void processBytes(byte[] input, int inOffset, int len, byte[] output, int outOffset) {
		digest.update(input, inOffset, len);
		System.arraycopy(input, inOffset, output, outOffset, len);
	}

	/**
	 * Finishes the hash and returns it; the engine starts over.
	 */
	public byte[] digest() {
		return digest.digest();
	}
}
