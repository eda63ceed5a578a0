package BelraNia;

import java.math.BigInteger;

/**
 * Each key part is read as an unsigned big-endian integer, and an empty or missing part is left
 * unset. Note that dp goes to exponent1 and dq to exponent2.
 */
class RsaPrivateKey extends RsaKey {
	public RsaPrivateKey(KeyMaterial keyMaterial,String password) {
		try {
			if (keyMaterial.p != null && keyMaterial.p.length > 0)
				primeP = new BigInteger(1, keyMaterial.p);
			if (keyMaterial.q != null && keyMaterial.q.length > 0)
				primeQ = new BigInteger(1, keyMaterial.q);
			if (keyMaterial.dp != null && keyMaterial.dp.length > 0)
				exponent1 = new BigInteger(1, keyMaterial.dp);
			if (keyMaterial.dq != null && keyMaterial.dq.length > 0)
				exponent2 = new BigInteger(1, keyMaterial.dq);
			if (keyMaterial.qinv != null && keyMaterial.qinv.length > 0)
				crtCoefficient = new BigInteger(1, keyMaterial.qinv);
			if (keyMaterial.d != null && keyMaterial.d.length > 0)
				privateExponent = new BigInteger(1, keyMaterial.d);
		} catch (Exception e) {
			// Any parse failure is reported as a wrong password.
			throw new DecompressException(280,"Error decoding key: password was incorrect.");
		}
		setPassphrase(password);
	}
}
