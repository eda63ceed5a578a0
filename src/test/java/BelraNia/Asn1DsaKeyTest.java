package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class Asn1DsaKeyTest {

	@Test
	void jdkKeyPassesThroughXmlAndPem() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		String pkcs8 = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(kp.getPrivate().getEncoded())
				+ "\n-----END PRIVATE KEY-----";

		DsaKey key = new DsaKey();
		key.setXmlString(pkcs8);
		assertEquals(((DSAPrivateKey) kp.getPrivate()).getX(), new BigInteger(1, key.getX()));
		// The public value is derived from x.
		assertEquals(((DSAPublicKey) kp.getPublic()).getY(), new BigInteger(1, key.getY()));

		DsaKey copy = new DsaKey();
		copy.setXmlString(key.getXmlString());
		assertArrayEquals(key.getX(), copy.getX());

		copy.setEncodingFormat(1);
		String pem = copy.getPemString();
		assertTrue(pem.startsWith("-----BEGIN PUBLIC KEY-----"));
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		DSAPublicKey pub = (DSAPublicKey) KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(der));
		assertEquals(((DSAPublicKey) kp.getPublic()).getY(), pub.getY());
	}

	@Test
	void wrongKeyTextAndMissingKeyAreCoded() {
		DsaKey key = new DsaKey();
		DecompressException e = assertThrows(DecompressException.class, () -> key.setXmlString("-----BEGIN PUBLIC KEY-----"));
		assertEquals(122, e.getCode());
		e = assertThrows(DecompressException.class, () -> key.encodeKey(false, new PayloadBuilder()));
		assertEquals(102, e.getCode());
	}
}
