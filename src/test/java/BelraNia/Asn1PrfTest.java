package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class Asn1PrfTest {

	private static byte[] hex(String s) {
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	void tls12Sha256PrfMatchesTheKnownVector() throws Exception {
		byte[] secret = hex("9bbe436ba940f017b17652849a71db35");
		byte[] seed = concat("test label".getBytes(StandardCharsets.US_ASCII), hex("a0ba9f936cda311827a6f796ffd5198c"));
		byte[] out = PbeKeyDerivation.transformCipherOne(secret, seed, 100);
		assertArrayEquals(hex("e3f229ba727be17b8d122620557cd453c2aab21d07c3d495329b52d4e61edb5a"
				+ "6b301791e90d35c9c9a46b4e14baf9af0fa022f7077def17abfd3797c0564bab"
				+ "4fbc91666e9def9b97fce34f796789baa48082d122ee42c5a72e5a5110fff701"
				+ "87347b66"), out);
	}

	@Test
	void sslv3KeyBlockFollowsTheMd5OfShaRounds() throws Exception {
		byte[] secret = hex("0102030405060708");
		byte[] random = hex("a1a2a3a4");
		byte[] out = PbeKeyDerivation.deriveKeyPbkdf1(secret, random, 20);
		// Round two: MD5(secret + SHA1("BB" + secret + random)).
		byte[] sha = MessageDigest.getInstance("SHA-1").digest(concat(concat("BB".getBytes(), secret), random));
		byte[] md5 = MessageDigest.getInstance("MD5").digest(concat(secret, sha));
		assertArrayEquals(java.util.Arrays.copyOf(md5, 4), java.util.Arrays.copyOfRange(out, 16, 20));
	}
}
