package BelraNia;

/**
 * DSA key values as unsigned big-endian bytes: domain p, q, g, public y and private x.
 */
class DsaParams {
	public byte[] p;
	public byte[] q;
	public byte[] g;
	public byte[] y;
	public byte[] x;
}
