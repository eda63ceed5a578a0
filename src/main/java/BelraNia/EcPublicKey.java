/*
 * Builds an EC public key from a curve name, a point's affine coordinates and an order, and passes
 * compressedPoint to setAlgorithm.
 */
package BelraNia;

import java.math.BigInteger;
import java.security.spec.ECPoint;

class EcPublicKey extends EcKey {
	
public EcPublicKey(String curve, ECPoint point, BigInteger order, String compressedPoint) 
{
	 this.curve = EcCurves.forName(curve);
	 this.x = point.getAffineX();
	 this.y = point.getAffineY();
	 this.scalar = order;
	 this.setAlgorithm(compressedPoint);
	}
}
