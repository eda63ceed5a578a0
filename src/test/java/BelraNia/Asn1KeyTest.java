package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class Asn1KeyTest {

	@Test
	void ed25519KeysFromTheJdk() throws Exception {
		KeyPair kp = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
		byte[] pkcs8 = kp.getPrivate().getEncoded();
		EdDsaPrivateKey key = new EdDsaPrivateKey(pkcs8, "pw");
		assertEquals(3, key.curve);
		// The raw 32-byte private key is the tail of the JDK's PKCS#8 encoding.
		assertArrayEquals(Arrays.copyOfRange(pkcs8, pkcs8.length - 32, pkcs8.length), key.privateKey);
		EdDsaPrivateKeyDecoder same = new EdDsaPrivateKeyDecoder(pkcs8, "pw");
		assertArrayEquals(key.privateKey, same.privateKey);

		byte[] spki = kp.getPublic().getEncoded();
		byte[] raw = Arrays.copyOfRange(spki, spki.length - 32, spki.length);
		assertArrayEquals(spki, new EdDsaPublicKey(raw, new CurveParams(3)).getEncoded());
	}

	@Test
	void badKeysGiveCode280() {
		DecompressException e = assertThrows(DecompressException.class, () -> new EdDsaPrivateKey(new byte[] { 1, 2, 3 }, ""));
		assertEquals(280, e.getCode());
		// A SEQUENCE holding a version but a primitive algorithm element: unknown layout.
		byte[] noAlg = { 0x30, 0x06, 0x02, 0x01, 0x00, 0x04, 0x01, 0x00 };
		e = assertThrows(DecompressException.class, () -> new EdDsaPrivateKeyDecoder(noAlg, ""));
		assertEquals(280, e.getCode());
		assertEquals("Unknown ASN.1 format for EdDSA key.", e.getMessage());

		DsaKeyHolder dsa = new DsaKeyHolder();
		dsa.prime = BigInteger.TEN;
		e = assertThrows(DecompressException.class, () -> dsa.initKeys(null));
		assertEquals(280, e.getCode());
	}

	@Test
	void dsaKeyDerivesThePublicValue() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		DSAPrivateKey priv = (DSAPrivateKey) kp.getPrivate();
		DsaKeyHolder dsa = new DsaKeyHolder();
		dsa.prime = priv.getParams().getP();
		dsa.subprime = priv.getParams().getQ();
		dsa.generator = priv.getParams().getG();
		dsa.privateValue = priv.getX();
		dsa.initKeys(null);
		assertEquals(((DSAPublicKey) kp.getPublic()).getY(), ((DSAPublicKey) dsa.publicKey).getY());
		assertEquals(2048, dsa.getKeySize());
	}

	@Test
	void rsaPrivateKeyFromMaterial() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
		KeyMaterial m = new KeyMaterial();
		m.p = k.getPrimeP().toByteArray();
		m.q = k.getPrimeQ().toByteArray();
		m.dp = k.getPrimeExponentP().toByteArray();
		m.dq = k.getPrimeExponentQ().toByteArray();
		m.qinv = k.getCrtCoefficient().toByteArray();
		m.d = k.getPrivateExponent().toByteArray();
		RsaPrivateKey key = new RsaPrivateKey(m, "");
		assertEquals(k.getModulus(), key.modulus);
		assertEquals(k.getPublicExponent(), key.publicExponent);
		// dp goes to exponent1, as the class says.
		assertEquals(k.getPrimeExponentP(), key.exponent1);
	}

	@Test
	void eccKeyPairsAreOnTheJdkCurve() throws Exception {
		EccFactory ecc = (EccFactory) EccFactory.create("ECC");
		ecc.setIndex(384);
		EcKey k = ecc.generateKeyPair(true);
		// The JDK rejects points that are not on the curve.
		java.security.KeyFactory.getInstance("EC").generatePublic(
				new java.security.spec.ECPublicKeySpec(new java.security.spec.ECPoint(k.x, k.y), k.curve));
		assertEquals(384, k.curve.getCurve().getField().getFieldSize());
		assertThrows(CryptoException.class, () -> ecc.setIndex(300));
		assertThrows(CryptoException.class, () -> EccFactory.create("DH"));
	}
}
