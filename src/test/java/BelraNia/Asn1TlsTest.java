package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class Asn1TlsTest {

	private static KeyPair pair(String alg, int bits) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
		g.initialize(bits);
		return g.generateKeyPair();
	}

	@Test
	void tls12RsaSignatureVerifiesWithTheJdk() throws Exception {
		KeyPair kp = pair("RSA", 1024);
		TlsContext ctx = new TlsContext();
		ctx.version = 771;
		ctx.prfAlgorithm = 1;
		ctx.localCertificate = new SecurityCertificate(kp.getPublic(), kp.getPrivate());
		byte[] message = "server key exchange params".getBytes();
		byte[] sig = ctx.createSignature(MessageDigest.getInstance("SHA-256").digest(message));
		// createSignature strips a leading zero byte; put it back for the JDK.
		byte[] full = new byte[128];
		System.arraycopy(sig, 0, full, 128 - sig.length, sig.length);
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(kp.getPublic());
		v.update(message);
		assertTrue(v.verify(full));

		ctx.peerCertificate = ctx.localCertificate;
		assertTrue(ctx.verifySignature(MessageDigest.getInstance("SHA-256").digest(message), full, "SHA256"));
	}

	@Test
	void tls10DsaSignatureIsDerOverTheSha1Part() throws Exception {
		KeyPair kp = pair("DSA", 1024);
		TlsContext ctx = new TlsContext();
		ctx.version = 769;
		ctx.localCertificate = new SecurityCertificate(kp.getPublic(), kp.getPrivate());
		byte[] message = "params".getBytes();
		byte[] md5sha1 = TlsConstants.concat(MessageDigest.getInstance("MD5").digest(message),
				MessageDigest.getInstance("SHA-1").digest(message));
		byte[] der = ctx.createSignature(md5sha1);
		Signature v = Signature.getInstance("SHA1withDSA");
		v.initVerify(kp.getPublic());
		v.update(message);
		assertTrue(v.verify(der));
	}

	@Test
	void rsaOnlyOperationsRefuseADsaCertificate() throws Exception {
		KeyPair kp = pair("DSA", 1024);
		TlsContext ctx = new TlsContext();
		ctx.localCertificate = new SecurityCertificate(kp.getPublic(), kp.getPrivate());
		DecompressException e = assertThrows(DecompressException.class, () -> ctx.decryptRsa(new byte[16]));
		assertEquals(278, e.getCode());
	}

	@Test
	void prfFollowsTheVersion() throws Exception {
		TlsContext ctx = new TlsContext();
		ctx.version = 771;
		ctx.prfAlgorithm = 1;
		byte[] secret = { 1, 2, 3, 4 };
		byte[] label = "key expansion".getBytes();
		byte[] seed = { 9, 9 };
		assertArrayEquals(PbeKeyDerivation.transformCipherOne(secret, TlsConstants.concat(label, seed), 40),
				ctx.computePrfMac(secret, label, seed, 40));
		ctx.version = 768;
		assertFalse(Arrays.equals(PbeKeyDerivation.transformCipherOne(secret, TlsConstants.concat(label, seed), 40),
				ctx.computePrfMac(secret, label, seed, 40)));
	}
}
