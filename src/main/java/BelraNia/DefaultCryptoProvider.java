/*
 * Maps case-insensitive algorithm names to new instances of asymmetric, hash, keyed hash, random
 * generator and symmetric cipher classes. Each create method lowercases the requested name,
 * compares it with fixed aliases, returns a new object on every call, and throws CryptoException
 * quoting the name as given when nothing matches. A null name fails at toLowerCase with a
 * NullPointerException. The constructor fills five lists with lowercase names, one list per
 * family.
 */
package BelraNia;

import java.util.List;
import java.util.Vector;

class DefaultCryptoProvider extends CryptoProvider {
	/**
	 * Holds lowercase names for one family; the constructor adds them and no method in this class
	 * reads them.
	 */
	private List asymmetricNames = new Vector();

	private List hashNames = new Vector();

	private List hmacNames = new Vector();

	private List randomNames = new Vector();

	private List symmetricNames = new Vector();

	/**
	 * Fills the five name lists in a fixed order; adding an algorithm to a create method does not
	 * add it to these lists.
	 */
	public DefaultCryptoProvider() {
		asymmetricNames.add("rsa");
		asymmetricNames.add("dsa");
		asymmetricNames.add("elgamal");
		asymmetricNames.add("ecc");

		hashNames.add("sha1");
		hashNames.add("sha256");
		hashNames.add("sha-256");
		hashNames.add("sha384");
		hashNames.add("sha-384");
		hashNames.add("sha512");
		hashNames.add("sha-512");
		hashNames.add("sha224");
		hashNames.add("sha-224");
		hashNames.add("md2");
		hashNames.add("md4");
		hashNames.add("md5");
		hashNames.add("md5sha1");

		hmacNames.add("hmacsha1");
		hmacNames.add("hmacsha256");
		hmacNames.add("hmacmd5");
		hmacNames.add("hmacsha224");
		hmacNames.add("hmacsha384");
		hmacNames.add("hmacsha512");
		hmacNames.add("hmacripemd160");

		randomNames.add("rng");
		randomNames.add("rc4");

		symmetricNames.add("aes");
		symmetricNames.add("aesgcm");
		symmetricNames.add("3des");
		symmetricNames.add("tripledes");
		symmetricNames.add("des");
		symmetricNames.add("cast5");
		symmetricNames.add("cast128");
		symmetricNames.add("blowfish");
		symmetricNames.add("arcfour");
		symmetricNames.add("chacha20-poly1305");
	}

	@Override
	public String getName() {
		return "/n software Default Crypto Provider";
	}

	@Override
	public AsymmetricAlgorithm createAsymmetricAlgorithm(String name) throws CryptoException {
		// Lowercasing lets "RSA" and "Rsa" match, while the message keeps the caller's original
		// spelling.
		String lcname = name.toLowerCase();
		if (lcname.equals("rsa"))
			return new RsaAlgorithm();
		else if (lcname.equals("dsa"))
			return new DsaAlgorithm();
		else if (lcname.equals("elgamal"))
			return new ElGamalAlgorithm();
		else if (lcname.equals("ecc") || lcname.equals("ecdsa")
				|| lcname.equals("ecdh") || lcname.equals("ecies")
				|| lcname.equals("eddsa")) {
			// All five elliptic-curve names share one class and get the same setFlag(false) call,
			// so "ecdsa" and "eddsa" return objects set up the same way.
			EccAlgorithm ec = new EccAlgorithm();
			ec.setFlag(false);
			return ec;
		}
		else
			throw new CryptoException("Could not create asymmetric algorithm: \"" + name
					+ "\" not supported.");
	}

	@Override
	public HashAlgorithm createHashAlgorithm(String name) throws CryptoException {
		// Most hashes accept both an undashed and a dashed spelling; for example "SHA-256"
		// lowercases to "sha-256" and returns a Sha256Hash, while "sha_256" matches nothing and
		// throws.
		String lcname = name.toLowerCase();
		if (lcname.equals("sha1") || lcname.equals("sha-1"))
			return new Sha1Hash();
		else if (lcname.equals("md2"))
			return new Md2Hash();
		else if (lcname.equals("md4"))
			return new Md4Hash();
		else if (lcname.equals("md5"))
			return new Md5Hash();
		else if (lcname.equals("md5sha1"))
			return new Md5Sha1Hash();
		else if (lcname.equals("sha224") || lcname.equals("sha-224"))
			return new Sha224Hash();
		else if (lcname.equals("sha256") || lcname.equals("sha-256"))
			return new Sha256Hash();
		else if (lcname.equals("sha384") || lcname.equals("sha-384"))
			return new Sha384Hash();
		else if (lcname.equals("sha512") || lcname.equals("sha-512"))
			return new Sha512Hash();
		else if (lcname.equals("sha512/224") || lcname.equals("sha-512/224"))
			return new Sha512_224Hash();
		else if (lcname.equals("sha512/256") || lcname.equals("sha-512/256"))
			return new Sha512_256Hash();
		else if (lcname.equals("ripemd160") || lcname.equals("ripemd-160")
				|| lcname.equals("md160"))
			return new Ripemd160Hash();
		else if (lcname.equals("sha3_224") || lcname.equals("sha3-224"))
			return new Sha3_224Hash();
		else if (lcname.equals("sha3_256") || lcname.equals("sha3-256"))
			return new Sha3_256Hash();
		else if (lcname.equals("sha3_384") || lcname.equals("sha3-384"))
			return new Sha3_384Hash();
		else if (lcname.equals("sha3_512") || lcname.equals("sha3-512"))
			return new Sha3_512Hash();
		else if (lcname.equals("shake256"))
			return new Shake256Hash();
		else if (lcname.equals("shake128"))
			return new Shake128Hash();
		else
			throw new CryptoException("Could not create hash algorithm: \"" + name
					+ "\" not supported.");
	}

	/**
	 * Digest names are the same as hash names, so "sha3-256" works here too and an unknown name
	 * throws the hash message, not a digest one.
	 */
	@Override
	public HashAlgorithm createDigestAlgorithm(String name) throws CryptoException {
		// Delegates to createHashAlgorithm.
		return createHashAlgorithm(name);
	}

	@Override
	public KeyedHashAlgorithm createKeyedHashAlgorithm(String name) throws CryptoException {
		// Keyed hashes match only the exact undashed names, so "hmac-sha256" throws even though
		// "sha-256" is accepted by createHashAlgorithm.
		String lcname = name.toLowerCase();
		if (lcname.equals("hmacsha1"))
			return new HmacSha1Algorithm();
		else if (lcname.equals("hmacmd5"))
			return new HmacMd5Algorithm();
		else if (lcname.equals("hmacsha256"))
			return new HmacSha256Algorithm();
		else if (lcname.equals("hmacsha224"))
			return new HmacSha224Algorithm();
		else if (lcname.equals("hmacsha384"))
			return new HmacSha384Algorithm();
		else if (lcname.equals("hmacsha512"))
			return new HmacSha512Algorithm();
		else if (lcname.equals("hmacripemd160"))
			return new HmacRipemd160Algorithm();
		else
			throw new CryptoException(
					"Could not create keyed hash algorithm: \"" + name + "\" not supported.");
	}

	@Override
	public RandomGenerator createRandomGenerator(String name) throws CryptoException {
		// Only two names are accepted; "rc4" here gives a random generator, whereas
		// createSymmetricCipher maps the same name to a cipher.
		String lcname = name.toLowerCase();

		if (lcname.equals("rng"))
			return new SystemRandomGenerator();
		else if (lcname.equals("rc4"))
			return new Rc4RandomGenerator();
		else
			throw new CryptoException(
					"Could not create random number generator: \"" + name + "\" not supported.");
	}

	@Override
	public SymmetricCipher createSymmetricCipher(String name) throws CryptoException {
		// Alias pairs return the same class: "3des" and "tripledes" both give TripleDesCipher, and
		// "rc4" and "arcfour" both give Rc4Cipher.
		String lcname = name.toLowerCase();

		if (lcname.equals("aes"))
			return new AesCipher();
		else if (lcname.equals("3des") || lcname.equals("tripledes"))
			return new TripleDesCipher();
		else if (lcname.equals("des"))
			return new DesCipher();
		else if (lcname.equals("rc2"))
			return new Rc2Cipher();
		else if (lcname.equals("cast5") || lcname.equals("cast128"))
			return new Cast5Cipher();
		else if (lcname.equals("blowfish"))
			return new BlowfishCipher();
		else if (lcname.equals("twofish"))
			return new TwofishCipher();
		else if (lcname.equals("idea"))
			return new IdeaCipher();
		else if (lcname.equals("rc4") || lcname.equals("arcfour"))
			return new Rc4Cipher();
		else if (lcname.equals("tea"))
			return new TeaCipher();
		else if (lcname.equals("xtea") || lcname.equals("blocktea"))
			return new XteaCipher();
		else if (lcname.equals("xxtea") || lcname.equals("correctedblocktea"))
			return new XxteaCipher();
		else if (lcname.equals("rijndael"))
			return new RijndaelCipher();
		else if (lcname.equals("aes-gcm"))
			return new AesGcmCipher();
		else if (lcname.equals("chacha20"))
			return new ChaCha20Cipher();
		else if (lcname.equals("chacha20-poly1305"))
			return new ChaCha20Poly1305Cipher();
		else
			throw new CryptoException("Could not create symmetric algorithm: \"" + name
					+ "\" not supported.");
	}
}
