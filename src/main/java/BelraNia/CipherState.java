package BelraNia;

/**
 * The negotiated cipher suite's properties that the key schedule needs.
 */
class CipherState {
	private final boolean exportable;
	private final boolean sha384;

	/**
	 * @param exportable
	 *            whether the suite is an export suite (512-bit RSA key exchange).
	 * @param sha384
	 *            whether the suite's TLS 1.2 PRF uses SHA-384.
	 */
	public CipherState(boolean exportable, boolean sha384) {
		this.exportable = exportable;
		this.sha384 = sha384;
	}

	public boolean isExportable() {
		return exportable;
	}

	/**
	 * The PRF of the suite under a protocol version: 0 = MD5/SHA-1 (up to TLS 1.1), 1 = SHA-256,
	 * 2 = SHA-384.
	 */
	public int getPrfAlgorithm(short version) {
		if (version < 771) {
			return 0;
		}
		return sha384 ? 2 : 1;
	}
}
