package BelraNia;

/**
 * Identifies an EdDSA curve by the key type number (3 = Ed25519, 4 = Ed448).
 */
class CurveParams {
	private final int id;

	public CurveParams(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
