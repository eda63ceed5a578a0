package BelraNia;

/**
 * Raw unsigned big-endian parts of an RSA private key.
 */
class KeyMaterial {
	public byte[] p;
	public byte[] q;
	public byte[] dp;
	public byte[] dq;
	public byte[] qinv;
	public byte[] d;
}
