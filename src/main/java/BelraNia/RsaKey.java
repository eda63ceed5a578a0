package BelraNia;

import java.math.BigInteger;

/**
 * RSA key values. setPassphrase keeps the passphrase and completes the modulus and the public
 * exponent from the primes and the private exponent when they were not given.
 */
class RsaKey {
	protected BigInteger modulus;
	protected BigInteger publicExponent;
	protected BigInteger privateExponent;
	protected BigInteger primeP;
	protected BigInteger primeQ;
	protected BigInteger exponent1;
	protected BigInteger exponent2;
	protected BigInteger crtCoefficient;
	protected String passphrase;

	protected void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
		if (modulus == null && primeP != null && primeQ != null) {
			modulus = primeP.multiply(primeQ);
		}
		if (publicExponent == null && privateExponent != null && primeP != null && primeQ != null) {
			BigInteger p1 = primeP.subtract(BigInteger.ONE);
			BigInteger q1 = primeQ.subtract(BigInteger.ONE);
			BigInteger lambda = p1.divide(p1.gcd(q1)).multiply(q1);
			publicExponent = privateExponent.modInverse(lambda);
		}
	}
}
