package BelraNia;

/**
 * One direction (read or write) of a TLS connection: its cipher suite state, keys, MAC secret
 * and IV.
 */
class RecordState {
	public CipherState cipherState;
	private byte[] clientKey;
	private byte[] serverKey;
	private byte[] macSecret;
	private byte[] iv;

	public void setKeys(byte[] clientKey, byte[] serverKey) {
		this.clientKey = clientKey;
		this.serverKey = serverKey;
	}

	public void setMacSecret(byte[] macSecret) {
		this.macSecret = macSecret;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

	/**
	 * Ready once a cipher suite and keys are set.
	 */
	public boolean isReady() {
		return cipherState != null && (clientKey != null || serverKey != null);
	}
}
