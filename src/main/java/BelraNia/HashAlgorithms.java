package BelraNia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash algorithm object identifiers and their digest sizes.
 */
class HashAlgorithms {
	private static final String[][] OIDS = {
		{ "1.2.840.113549.2.5", "MD5" },
		{ "1.3.14.3.2.26", "SHA-1" },
		{ "2.16.840.1.101.3.4.2.4", "SHA-224" },
		{ "2.16.840.1.101.3.4.2.1", "SHA-256" },
		{ "2.16.840.1.101.3.4.2.2", "SHA-384" },
		{ "2.16.840.1.101.3.4.2.3", "SHA-512" },
	};

	/**
	 * Returns the digest name of a hash object identifier.
	 */
	public static String fromOid(String oid) throws DecompressException {
		for (String[] entry : OIDS) {
			if (entry[0].equals(oid)) {
				return entry[1];
			}
		}
		throw new DecompressException(446, "Unsupported hash algorithm: " + oid);
	}

	/**
	 * Returns the digest length in bits of the named hash.
	 */
	public static int digestBits(String name) throws DecompressException {
		try {
			return MessageDigest.getInstance(name).getDigestLength() * 8;
		} catch (NoSuchAlgorithmException e) {
			throw new DecompressException(446, "Unsupported hash algorithm: " + name);
		}
	}
}
