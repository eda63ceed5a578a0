package BelraNia;

/**
 * The key exchange of a TLS connection.
 */
interface KeyExchange {
	/**
	 * The size in bits of the key exchange key.
	 */
	int getKeySize();
}
