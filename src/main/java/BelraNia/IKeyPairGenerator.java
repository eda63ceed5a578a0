package BelraNia;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Generates key pairs through the JDK and hands them out as parameter objects.
 */
class IKeyPairGenerator {
	private final KeyPairGenerator generator;

	IKeyPairGenerator(KeyPairGenerator generator) {
		this.generator = generator;
	}

	public void initialize(int bits) {
		generator.initialize(bits);
	}

	/**
	 * A fresh RSA key; the private values only when includePrivate is set.
	 */
	public RsaParameters generateRsaParameters(boolean includePrivate) {
		KeyPair kp = generator.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
		RsaParameters params = new RsaParameters();
		params.modulus = unsigned(pub.getModulus());
		params.publicExponent = unsigned(pub.getPublicExponent());
		if (includePrivate) {
			RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kp.getPrivate();
			params.privateExponent = unsigned(priv.getPrivateExponent());
			params.primeP = unsigned(priv.getPrimeP());
			params.primeQ = unsigned(priv.getPrimeQ());
			params.primeExponentP = unsigned(priv.getPrimeExponentP());
			params.primeExponentQ = unsigned(priv.getPrimeExponentQ());
			params.crtCoefficient = unsigned(priv.getCrtCoefficient());
		}
		return params;
	}

	static byte[] unsigned(BigInteger value) {
		byte[] b = value.toByteArray();
		if (b.length > 1 && b[0] == 0) {
			byte[] r = new byte[b.length - 1];
			System.arraycopy(b, 1, r, 0, r.length);
			return r;
		}
		return b;
	}
}
