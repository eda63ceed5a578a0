package BelraNia;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * The public-key and hash operations of the TLS handshake, done by the JDK. Signatures are made
 * over hashes the caller has already computed.
 */
class TlsCrypto {

	/**
	 * A hash by TLS name ("MD5", "SHA1", "SHA256" ...).
	 */
	public static HashAlgorithm createHash(String name) throws CryptoException {
		final MessageDigest md = digest(name);
		return new HashAlgorithm() {
			@Override
			public byte[] computeHash(byte[] data) {
				return md.digest(data);
			}
		};
	}

	/**
	 * "MD5SHA1": the MD5 and SHA-1 hashes of the data one after the other.
	 */
	public static HashAlgorithm createCombinedHash(String name) throws CryptoException {
		if (!"MD5SHA1".equalsIgnoreCase(name)) {
			throw new CryptoException("Hash algorithm \"" + name + "\" is not supported.");
		}
		final MessageDigest md5 = digest("MD5");
		final MessageDigest sha1 = digest("SHA1");
		return new HashAlgorithm() {
			@Override
			public byte[] computeHash(byte[] data) {
				return TlsConstants.concat(md5.digest(data), sha1.digest(data));
			}
		};
	}

	public static IKeyPairGenerator createKeyPairGenerator(String algorithm) throws CryptoException {
		try {
			return new IKeyPairGenerator(KeyPairGenerator.getInstance(algorithm));
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Key algorithm \"" + algorithm + "\" is not supported.");
		}
	}

	public static void initializeKeyPairGenerator(IKeyPairGenerator generator, int bits) {
		generator.initialize(bits);
	}

	/**
	 * PKCS#1 v1.5 (or OAEP) encryption with the public key.
	 */
	public static byte[] rsaEncrypt(RsaParameters key, byte[] data, boolean oaep) throws CryptoException {
		return rsa(Cipher.ENCRYPT_MODE, rsaPublic(key), data, oaep);
	}

	/**
	 * PKCS#1 v1.5 (or OAEP) decryption with the private key.
	 */
	public static byte[] rsaDecrypt(RsaParameters key, byte[] data, boolean oaep) throws CryptoException {
		return rsa(Cipher.DECRYPT_MODE, rsaPrivate(key), data, oaep);
	}

	/**
	 * PKCS#1 v1.5 signature of a hash: "MD5SHA1" signs the 36 bytes as they are, other names sign
	 * the DigestInfo of the hash.
	 */
	public static byte[] rsaSign(RsaParameters key, byte[] hash, String hashName) throws CryptoException {
		return rsa(Cipher.ENCRYPT_MODE, rsaPrivate(key), signedBlock(hash, hashName), false);
	}

	public static boolean rsaVerify(RsaParameters key, byte[] signature, byte[] hash, String hashName)
			throws CryptoException {
		byte[] block;
		try {
			block = rsa(Cipher.DECRYPT_MODE, rsaPublic(key), signature, false);
		} catch (CryptoException e) {
			return false;
		}
		return Arrays.equals(block, signedBlock(hash, hashName));
	}

	/**
	 * DSA signature over the trailing digest of the given hash (the SHA-1 part of an MD5+SHA-1
	 * hash), returned as r and s of 20 bytes each.
	 */
	public static byte[] dsaSign(DsaParams key, byte[] hash, String hashName) throws CryptoException {
		try {
			KeyFactory kf = KeyFactory.getInstance("DSA");
			PrivateKey priv = kf.generatePrivate(new DSAPrivateKeySpec(big(key.x), big(key.p), big(key.q), big(key.g)));
			Signature sig = Signature.getInstance("NONEwithDSA");
			sig.initSign(priv);
			sig.update(trailingDigest(hash, hashName));
			// The JDK returns SEQUENCE { r INTEGER, s INTEGER }.
			Asn1Reader reader = new Asn1Reader(sig.sign());
			reader.readSequenceHeader();
			byte[] r = fixed(reader.readInteger(), 20);
			byte[] s = fixed(reader.readInteger(), 20);
			return TlsConstants.concat(r, s);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("DSA signing failed: " + DecompressException.describe(e));
		}
	}

	/**
	 * Checks a DER-encoded DSA signature over the trailing digest of the given hash.
	 */
	public static boolean dsaVerify(DsaParams key, byte[] signature, byte[] hash, String hashName)
			throws CryptoException {
		try {
			KeyFactory kf = KeyFactory.getInstance("DSA");
			PublicKey pub = kf.generatePublic(new DSAPublicKeySpec(big(key.y), big(key.p), big(key.q), big(key.g)));
			Signature sig = Signature.getInstance("NONEwithDSA");
			sig.initVerify(pub);
			sig.update(trailingDigest(hash, hashName));
			return sig.verify(signature);
		} catch (java.security.SignatureException e) {
			return false;
		} catch (GeneralSecurityException e) {
			throw new CryptoException("DSA verification failed: " + DecompressException.describe(e));
		}
	}

	public static byte[] prependZero(byte[] data) {
		byte[] r = new byte[data.length + 1];
		System.arraycopy(data, 0, r, 1, data.length);
		return r;
	}

	private static byte[] signedBlock(byte[] hash, String hashName) throws CryptoException {
		if ("MD5SHA1".equalsIgnoreCase(hashName)) {
			return hash;
		}
		// DigestInfo ::= SEQUENCE { AlgorithmIdentifier {oid, NULL}, OCTET STRING digest }
		AlgorithmIdentifierCoder alg = new AlgorithmIdentifierCoder();
		alg.algorithm.value = hashOid(hashName);
		CodecBase digest = new CodecBase();
		digest.setTag(0x04);
		digest.content = hash;
		DerWriter out = new DerWriter();
		alg.encode(out);
		digest.encode(out);
		out.wrap(0x30);
		return out.toByteArray();
	}

	private static String hashOid(String hashName) throws CryptoException {
		String name = hashName.toUpperCase().replace("-", "");
		String[][] oids = { { "MD5", "1.2.840.113549.2.5" }, { "SHA1", "1.3.14.3.2.26" },
				{ "SHA224", "2.16.840.1.101.3.4.2.4" }, { "SHA256", "2.16.840.1.101.3.4.2.1" },
				{ "SHA384", "2.16.840.1.101.3.4.2.2" }, { "SHA512", "2.16.840.1.101.3.4.2.3" } };
		for (String[] o : oids) {
			if (o[0].equals(name)) {
				return o[1];
			}
		}
		throw new CryptoException("Hash algorithm \"" + hashName + "\" is not supported.");
	}

	private static byte[] trailingDigest(byte[] hash, String hashName) throws CryptoException {
		int len = digest(hashName).getDigestLength();
		return hash.length > len ? Arrays.copyOfRange(hash, hash.length - len, hash.length) : hash;
	}

	private static MessageDigest digest(String name) throws CryptoException {
		String jdk = name.toUpperCase().replace("-", "");
		if (jdk.length() > 3 && jdk.startsWith("SHA")) {
			jdk = "SHA-" + jdk.substring(3);
		}
		try {
			return MessageDigest.getInstance(jdk);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Hash algorithm \"" + name + "\" is not supported.");
		}
	}

	private static byte[] rsa(int mode, java.security.Key key, byte[] data, boolean oaep) throws CryptoException {
		try {
			Cipher c = Cipher.getInstance(oaep ? "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" : "RSA/ECB/PKCS1Padding");
			c.init(mode, key);
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("RSA operation failed: " + DecompressException.describe(e));
		}
	}

	private static PublicKey rsaPublic(RsaParameters key) throws CryptoException {
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(big(key.modulus), big(key.publicExponent)));
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Invalid RSA key: " + DecompressException.describe(e));
		}
	}

	private static PrivateKey rsaPrivate(RsaParameters key) throws CryptoException {
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			if (key.primeP != null && key.primeQ != null && key.publicExponent != null) {
				return kf.generatePrivate(new RSAPrivateCrtKeySpec(big(key.modulus), big(key.publicExponent),
						big(key.privateExponent), big(key.primeP), big(key.primeQ), big(key.primeExponentP),
						big(key.primeExponentQ), big(key.crtCoefficient)));
			}
			return kf.generatePrivate(new RSAPrivateKeySpec(big(key.modulus), big(key.privateExponent)));
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Invalid RSA key: " + DecompressException.describe(e));
		}
	}

	private static BigInteger big(byte[] unsigned) {
		return new BigInteger(1, unsigned);
	}

	private static byte[] fixed(BigInteger value, int size) {
		byte[] b = IKeyPairGenerator.unsigned(value);
		if (b.length >= size) {
			return b;
		}
		byte[] r = new byte[size];
		System.arraycopy(b, 0, r, size - b.length, b.length);
		return r;
	}
}
