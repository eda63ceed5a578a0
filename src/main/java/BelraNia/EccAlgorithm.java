package BelraNia;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

/**
 * ECC on the NIST prime curves through the JDK; the key size (256, 384 or 521 bits) picks the
 * curve.
 */
class EccAlgorithm extends EccFactory {
	private EcKey key;
	private boolean flag = true;

	public EccAlgorithm() {
		this.stages = new SizeRange[] { new SizeRange(256, 384, 128), new SizeRange(521, 521, 0) };
		this.index = 256;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * A new key pair on the curve of the current key size; the private scalar only when fullKey
	 * is set. The pair also becomes this algorithm's key.
	 */
	@Override
	public EcKey generateKeyPair(boolean fullKey) throws CryptoException {
		String curve = index == 384 ? "secp384r1" : index == 521 ? "secp521r1" : "secp256r1";
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
			gen.initialize(new ECGenParameterSpec(curve));
			KeyPair kp = gen.generateKeyPair();
			ECPublicKey pub = (ECPublicKey) kp.getPublic();
			EcKey k = new EcKey();
			k.curve = pub.getParams();
			k.x = pub.getW().getAffineX();
			k.y = pub.getW().getAffineY();
			if (fullKey) {
				k.scalar = ((ECPrivateKey) kp.getPrivate()).getS();
			}
			k.setAlgorithm(curve);
			this.key = k;
			return k;
		} catch (Exception e) {
			throw new CryptoException("ECC key generation failed: " + DecompressException.describe(e));
		}
	}

	/**
	 * Takes the key to work with; its curve sets the key size.
	 */
	@Override
	public void initParameters(EcKey key) throws CryptoException {
		if (key == null || key.curve == null) {
			throw new CryptoException("No ECC key specified.");
		}
		this.key = key;
		this.index = key.curve.getCurve().getField().getFieldSize();
	}
}
