package BelraNia;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Crypto helpers: random bytes, legal key sizes, unsigned big integers and digests.
 */
public class CryptoUtils {
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * n random bytes.
	 */
	public static byte[] randomBytes(int n) {
		byte[] data = new byte[n];
		RANDOM.nextBytes(data);
		return data;
	}

	public static void fillRandom(byte[] data) {
		RANDOM.nextBytes(data);
	}

	/**
	 * Fills len bytes of data from offset with random bytes.
	 */
	public static void fillRandom(byte[] data, int offset, int len) {
		byte[] random = randomBytes(len);
		System.arraycopy(random, 0, data, offset, len);
	}

	/**
	 * The magnitude of a non-negative number without the leading sign byte.
	 */
	public static byte[] toUnsignedBytes(BigInteger value) {
		byte[] data = value.toByteArray();
		if (data.length > 1 && data[0] == 0) {
			byte[] result = new byte[data.length - 1];
			System.arraycopy(data, 1, result, 0, result.length);
			return result;
		}
		return data;
	}

	/**
	 * True if one of the ranges holds the size.
	 */
	public static boolean isLegalKeySize(SizeRange[] ranges, int size) {
		if (ranges == null) {
			return false;
		}
		for (SizeRange range : ranges) {
			if (range.contains(size)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Throws, naming the legal sizes.
	 */
	public static void reportIllegalKeySize(SizeRange[] ranges) throws CryptoException {
		StringBuilder sb = new StringBuilder();
		if (ranges != null) {
			for (SizeRange range : ranges) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(range);
			}
		}
		throw new CryptoException("Key size is not valid for this algorithm. Legal sizes: " + sb + ".");
	}

	/**
	 * Digest of the data by the named algorithm ("SHA1", "SHA-256", "MD5" ...).
	 */
	public static byte[] digest(String algorithm, byte[] data) throws CryptoException {
		String name = algorithm.toUpperCase();
		if (name.length() > 3 && name.startsWith("SHA") && !name.startsWith("SHA-") && !name.startsWith("SHA3")) {
			name = "SHA-" + name.substring(3);
		}
		try {
			return MessageDigest.getInstance(name).digest(data);
		} catch (NoSuchAlgorithmException ex) {
			throw new CryptoException("Hash algorithm \"" + algorithm + "\" is not supported.");
		}
	}

	/** The key size (bits) of the cipher. */
	public static int getKeySize(CipherBlock cipher) throws CryptoException {
		return cipher.getIndex();
	}

	/** Sets the key size (bits) of the cipher; sizes outside its ranges throw. */
	public static void setKeySize(CipherBlock cipher, int size) throws CryptoException {
		cipher.setIndex(size);
	}
}
