package BelraNia;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A certificate with, for a local certificate, its private key.
 */
class SecurityCertificate {
	private final PublicKey publicKey;
	private final PrivateKey privateKey;

	/**
	 * @param publicKey
	 *            the certificate's public key.
	 * @param privateKey
	 *            the private key, or null for a peer certificate.
	 */
	public SecurityCertificate(PublicKey publicKey, PrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	/**
	 * 1 for an RSA key, 2 for a DSA key, 0 for any other.
	 */
	public int getKeyAlgorithm() {
		String alg = getPublicKey().getAlgorithm();
		if ("RSA".equals(alg)) {
			return 1;
		}
		if ("DSA".equals(alg)) {
			return 2;
		}
		return 0;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}
}
