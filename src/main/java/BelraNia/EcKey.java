package BelraNia;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;

/**
 * EC key values: the curve, the affine point (x, y), a scalar and the algorithm name.
 */
class EcKey {
	protected ECParameterSpec curve;
	protected BigInteger x;
	protected BigInteger y;
	protected BigInteger scalar;
	protected String algorithm;

	protected void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
}
