package BelraNia;

/**
 * RSA key values as unsigned big-endian bytes; the private parts are null for a public key.
 */
class RsaParameters {
	public byte[] modulus;
	public byte[] publicExponent;
	public byte[] privateExponent;
	public byte[] primeP;
	public byte[] primeQ;
	public byte[] primeExponentP;
	public byte[] primeExponentQ;
	public byte[] crtCoefficient;
}
