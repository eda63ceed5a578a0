package BelraNia;

/**
 * AlgorithmIdentifiers of the EdDSA key types (3 = Ed25519, 4 = Ed448).
 */
class AlgorithmIds {
	public static AlgorithmIdentifierCoder resolve(int id) throws DecompressException {
		AlgorithmIdentifierCoder alg = new AlgorithmIdentifierCoder();
		if (id == 3) {
			alg.algorithm.value = "1.3.101.112";
		} else if (id == 4) {
			alg.algorithm.value = "1.3.101.113";
		} else {
			throw new DecompressException(280, "Unknown EdDSA curve.");
		}
		// RFC 8410: the parameters are absent.
		alg.parameters.setPresent(false);
		return alg;
	}
}
