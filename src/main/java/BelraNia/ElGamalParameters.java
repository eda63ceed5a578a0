package BelraNia;

/**
 * ElGamal key values as unsigned big-endian bytes: prime p, generator g, public y and private x
 * (null for a public key).
 */
public class ElGamalParameters {
	public byte[] p;
	public byte[] g;
	public byte[] y;
	public byte[] x;
}
