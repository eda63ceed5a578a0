/*
 * Builds an elliptic-curve key from a named curve, a public point's affine x and y, a scalar and
 * an algorithm name.
 */
package BelraNia;

import java.math.BigInteger;
import java.security.spec.ECPoint;

class EcPointKey extends EcKey {
    public EcPointKey(String curveName, ECPoint q, BigInteger n, String alg) {
        super();
        curve = EcCurves.forName(curveName);
        x = q.getAffineX();
        y = q.getAffineY();
        scalar = n;
        setAlgorithm(alg);
    }
}
