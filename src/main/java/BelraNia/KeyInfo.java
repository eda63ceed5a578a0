package BelraNia;

/**
 * The ElGamal key as the message wrapper builds it: empty, public (three parts) or private (four).
 */
public class KeyInfo extends ElGamalKey {

	public KeyInfo() {
	}

	public KeyInfo(byte[] p, byte[] g, byte[] y) {
		super(p, g, y, null);
	}

	public KeyInfo(byte[] p, byte[] g, byte[] y, byte[] x) {
		super(p, g, y, x);
	}
}
