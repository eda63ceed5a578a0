package BelraNia;

/**
 * The client and server randoms of a TLS handshake.
 */
class RandomPair {
	public final byte[] clientRandom;
	public final byte[] serverRandom;

	public RandomPair(byte[] clientRandom, byte[] serverRandom) {
		this.clientRandom = clientRandom;
		this.serverRandom = serverRandom;
	}
}
