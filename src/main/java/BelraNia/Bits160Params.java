package BelraNia;

/**
 * Hash parameters fixed at a 160-bit output.
 */
class Bits160Params extends HashParameters {
	public Bits160Params() {
		this.bitLength = 160;
	}
}
