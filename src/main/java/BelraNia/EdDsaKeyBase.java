package BelraNia;

/**
 * EdDSA key material: the curve (3 = Ed25519, 4 = Ed448, -1 = unknown), the raw private and
 * public key bytes, a label and the password the key is kept under.
 */
class EdDsaKeyBase {
	protected int curve = -1;
	protected byte[] privateKey;
	protected byte[] publicKey;
	protected String label = "";
	protected String password;

	protected void applyPassword(String password) {
		this.password = password;
	}
}
