package BelraNia;

import java.security.spec.KeySpec;

/**
 * Holds raw key bytes together with the parameters they were derived with.
 */
class KeyMaterialSpec implements KeySpec {
	private java.security.spec.AlgorithmParameterSpec derivationParams;
	private byte[] keyBytes;

	/**
	 * Creates a new KeyMaterialSpec with the specific key bytes and derivation
	 * specifications.
	 * 
	 * @param keyBytes
	 *            The bytes of the key to expose.
	 * 
	 * @param derivationParams
	 *            The parameters used to derive the key.
	 */
	public KeyMaterialSpec(byte[] keyBytes, java.security.spec.AlgorithmParameterSpec derivationParams) {
		this.derivationParams = derivationParams;
		this.keyBytes = keyBytes;
	}
}
