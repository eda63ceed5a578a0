/*
 * Public key holding raw key bytes together with curve parameters; its encoded form wraps those
 * bytes with an algorithm identifier resolved from the parameters' id.
 */
package BelraNia;

import java.security.PublicKey;

class EdDsaPublicKey implements PublicKey {
	private byte[] length;
	private CurveParams params;

	public EdDsaPublicKey(byte[] len, CurveParams params) {
		this.params = params;
		this.length = len;
	}

	public int getLength() {
		// Reports the byte count of the stored key, or 0 when none was given.
		return length == null ? 0: length.length;
	}

	public byte[] getEncoded() {
		PublicKeyInfo p = new PublicKeyInfo();
		p.algorithm = AlgorithmIds.resolve(params.getId());
		p.key = length;
		return p.encode();
	}

	public CurveParams getParams() {
		return params;
	}

	public byte[] getKeyBytes() {
		return length;
	}

	public String getAlgorithm() {
		return "EdDSA"; //$NON-NLS-1$
	}

	public String getFormat() {
		return ""; //$NON-NLS-1$
	}
}
