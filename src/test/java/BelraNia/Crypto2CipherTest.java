package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class Crypto2CipherTest {
	private static byte[] key(int n) {
		byte[] k = new byte[n];
		for (int i = 0; i < n; i++) {
			k[i] = (byte) (i * 37 + 5);
		}
		return k;
	}

	@Test
	void desEdeDecryptsWhatTheJdkEncrypts() throws Exception {
		byte[] plain = "Twenty-four byte message".getBytes(StandardCharsets.US_ASCII);
		byte[] iv = key(8);
		for (int len : new int[] { 24, 16 }) {
			byte[] k = key(len);
			byte[] jdkKey = new byte[24];
			System.arraycopy(k, 0, jdkKey, 0, len);
			if (len == 16) {
				// two-key triple DES: the third key is the first
				System.arraycopy(k, 0, jdkKey, 16, 8);
			}
			Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(jdkKey, "DESede"), new IvParameterSpec(iv));
			byte[] cipherText = c.doFinal(plain);
			byte[] out = new byte[cipherText.length];
			new AesKeyedEngine(k, iv, 1, 1, 64).processInto(cipherText, 0, cipherText.length, out, 0);
			assertArrayEquals(plain, out, "key length " + len);
		}
	}

	@Test
	void digestWrapperMatchesJdk() throws Exception {
		byte[] data = "abc".getBytes(StandardCharsets.US_ASCII);
		DigestWrapper w = new DigestWrapper();
		w.setHmacEnabled(false);
		w.setAlgorithmName("sha3_256");
		assertArrayEquals(MessageDigest.getInstance("SHA3-256").digest(data), w.hashBytes(data, true));

		// keyed by default (HMAC-SHA256); the salt goes in front of the data
		DigestWrapper k = new DigestWrapper();
		k.setKey(key(20));
		k.setSalt(new byte[] { 1, 2 });
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key(20), "HmacSHA256"));
		mac.update(new byte[] { 1, 2 });
		assertArrayEquals(mac.doFinal(data), k.hashBytes(data, true));

		// pieces: false keeps the running state
		w.setAlgorithmId(DigestWrapper.ALGORITHM_MD5);
		w.setHmacEnabled(false);
		w.setSalt(null);
		w.hashBytes(new byte[] { 'a' }, false);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), w.hashBytes("bc".getBytes(), true));

		assertThrows(WrappedException.class, () -> w.setAlgorithmName("SHA9"));
	}
}
