package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CipherAlgorithmsTest {
	private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);

	private static byte[] bytes(int n, int start) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) b[i] = (byte) (start + i * 7);
		return b;
	}

	@Test
	void blockCiphersMatchThePlatform() throws Exception {
		// AES, CBC with PKCS7 by default
		BlockCipher aes = BlockCipher.create("AES");
		aes.setKey(bytes(32, 1));
		aes.setIv(bytes(16, 3));
		byte[] enc = aes.createEncryptor().process(DATA, 0, DATA.length);
		Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(32, 1), "AES"), new IvParameterSpec(bytes(16, 3)));
		assertArrayEquals(jdk.doFinal(DATA), enc);
		assertArrayEquals(DATA, aes.createDecryptor().process(enc, 0, enc.length));

		// two-key triple DES reuses the first key part as the third
		BlockCipher des3 = BlockCipher.create("3DES");
		des3.setKey(bytes(16, 5));
		des3.setIv(bytes(8, 9));
		byte[] k24 = new byte[24];
		System.arraycopy(bytes(16, 5), 0, k24, 0, 16);
		System.arraycopy(bytes(16, 5), 0, k24, 16, 8);
		jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"), new IvParameterSpec(bytes(8, 9)));
		assertArrayEquals(jdk.doFinal(DATA), des3.createEncryptor().process(DATA, 0, DATA.length));
		// a weak DES part and an illegal size are refused
		assertThrows(CryptoException.class, () -> des3.setKey(new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9 }));
		assertThrows(CryptoException.class, () -> des3.setKey(new byte[8]));

		// RC4 keystream XOR equals the platform's ARCFOUR
		BlockCipher rc4 = BlockCipher.create("RC4");
		rc4.setKey(bytes(16, 11));
		jdk = Cipher.getInstance("ARCFOUR");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(16, 11), "ARCFOUR"));
		assertArrayEquals(jdk.doFinal(DATA), rc4.createEncryptor().process(DATA, 0, DATA.length));

		assertTrue(BlockCipher.createDefault() instanceof AesCipher);
	}

	@Test
	void aesGcmMatchesThePlatformAndChecksTheTag() throws Exception {
		byte[] key = bytes(32, 6);
		byte[] iv = bytes(12, 8);
		byte[] aad = bytes(10, 1);
		Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new javax.crypto.spec.GCMParameterSpec(128, iv));
		jdk.updateAAD(aad);
		byte[] expected = jdk.doFinal(DATA);

		AesGcmFactory gcm = new AesGcmFactory();
		AeadCipher enc = gcm.createEncryptor(key, iv, aad);
		byte[] out = new byte[expected.length];
		int n = enc.processInto(DATA, 0, 20, out, 0);
		byte[] rest = enc.process(DATA, 20, DATA.length - 20);
		System.arraycopy(rest, 0, out, n, rest.length);
		System.arraycopy(enc.getTag(), 0, out, DATA.length, 16);
		assertArrayEquals(expected, out);

		byte[] cipherText = java.util.Arrays.copyOf(expected, DATA.length);
		byte[] tag = java.util.Arrays.copyOfRange(expected, DATA.length, expected.length);
		assertArrayEquals(DATA, gcm.createDecryptor(key, iv, aad, tag).process(cipherText, 0, cipherText.length));
		tag[0] ^= 1;
		assertThrows(CryptoException.class, () -> gcm.createDecryptor(key, iv, aad, tag).process(cipherText, 0, cipherText.length));
		assertThrows(DecompressException.class, () -> enc.setTag(tag));
	}

	@Test
	void aesCounterStreamUsesLittleEndianCounter() throws Exception {
		byte[] key = bytes(16, 2);
		byte[] data = new byte[32];
		new AesCtrStream(key).encrypt(data);
		Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
		ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] counters = new byte[32];
		counters[0] = 1;
		counters[16] = 2;
		assertArrayEquals(ecb.doFinal(counters), data);
		assertThrows(java.io.IOException.class, () -> new AesCtrStream(key).encrypt(new byte[20]));
	}

	@Test
	void digestsAndHmacsMatchThePlatform() throws Exception {
		byte[] key = bytes(20, 4);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		assertArrayEquals(mac.doFinal(DATA), new Sha256Wrapper(key).compute(DATA));
		mac = Mac.getInstance("HmacSHA384");
		mac.init(new SecretKeySpec(key, "HmacSHA384"));
		assertArrayEquals(mac.doFinal(DATA), new Sha384Digest(key).compute(DATA));
		assertArrayEquals(MessageDigest.getInstance("SHA-384").digest(DATA), new Sha384Digest().compute(DATA));
		assertEquals(384, new Sha384Digest().getOutputBits());

		// own SHA-224 and SHA3-384 engines, also across block boundaries and after clone
		byte[] big = new byte[200];
		System.arraycopy(DATA, 0, big, 0, DATA.length);
		for (byte[] m : new byte[][] { new byte[0], DATA, big }) {
			assertArrayEquals(MessageDigest.getInstance("SHA-224").digest(m), new Sha224Digest().computeHash(m));
			assertArrayEquals(MessageDigest.getInstance("SHA3-384").digest(m), new Sha384Digest2().computeHash(m));
		}
		Sha224Digest sha224 = new Sha224Digest();
		sha224.update(big, 0, 100);
		Sha224Digest copy = (Sha224Digest) sha224.clone();
		copy.update(big, 100, 100);
		assertArrayEquals(MessageDigest.getInstance("SHA-224").digest(big), copy.digest());
		Sha384Digest2 sha3 = new Sha384Digest2();
		sha3.update(big, 0, 150);
		Sha384Digest2 copy3 = (Sha384Digest2) sha3.clone();
		copy3.update(big, 150, 50);
		assertArrayEquals(MessageDigest.getInstance("SHA3-384").digest(big), copy3.digest());

		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), DigestUtil.digest("sha256", DATA));
		assertNull(DigestUtil.digest("", DATA));
		GlobalOptions.fipsCompliance = true;
		try {
			assertThrows(CryptoException.class, () -> DigestUtil.digest("md5", DATA));
		} finally {
			GlobalOptions.fipsCompliance = false;
		}
	}
}
