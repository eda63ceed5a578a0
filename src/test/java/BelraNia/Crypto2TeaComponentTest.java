package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class Crypto2TeaComponentTest {
	private static byte[] hex(String s) {
		return ByteUtils.decodeHex(s);
	}

	/** Published TEA and XTEA vectors, one ECB block without padding. */
	@Test
	void teaAndXteaGiveTheReferenceBlocks() {
		CipherSettings c = new CipherSettings();
		c.setAlgorithmName("TEA");
		c.setModeName("ECB");
		c.setKey(new byte[16]);
		assertEquals("41EA3A0A94BAA940", ByteUtils.encodeHex(c.encryptBytes(new byte[8], false)));
		c.setAlgorithm(CipherSettings.ALGORITHM_XTEA);
		c.setKey(hex("000102030405060708090A0B0C0D0E0F"));
		assertEquals("497DF3D072612CB5", ByteUtils.encodeHex(c.encryptBytes(hex("4142434445464748"), false)));
		assertArrayEquals(hex("4142434445464748"), c.decryptBytes(hex("497DF3D072612CB5"), false));
	}

	/** CBC with PKCS7: pieces chain like one run; CTS keeps the length and swaps the last blocks. */
	@Test
	void piecesChainAndCtsStealsCipherText() {
		byte[] plain = "nineteen bytes long".getBytes(StandardCharsets.US_ASCII);
		SymmetricCipher s = new SymmetricCipher();
		s.setKeyBytes(hex("00112233445566778899AABBCCDDEEFF"));
		s.setIvBytes(hex("0102030405060708"));
		s.setPaddingEnabled(true);
		s.setEncrypting(true);
		s.setInputBytes(plain);
		s.finishBlock();
		byte[] whole = s.getOutputBytes();
		assertEquals(24, whole.length);
		byte[] a = s.encryptBytes(java.util.Arrays.copyOf(plain, 10), false);
		byte[] b = s.encryptBytes(java.util.Arrays.copyOfRange(plain, 10, 19), true);
		assertArrayEquals(whole, concat(a, b));
		assertArrayEquals(plain, s.decryptBytes(whole, true));

		s.setModeName("CTS");
		byte[] cts = s.encryptBytes(plain, true);
		assertEquals(19, cts.length);
		assertArrayEquals(java.util.Arrays.copyOf(whole, 8), java.util.Arrays.copyOf(cts, 8));
		assertArrayEquals(java.util.Arrays.copyOfRange(whole, 8, 11), java.util.Arrays.copyOfRange(cts, 16, 19));
		assertArrayEquals(plain, s.decryptBytes(cts, true));

		s.setModeName("CBC");
		s.setPaddingName("PKCS7");
		whole[23] ^= 1;
		assertThrows(CipherRuntimeException.class, () -> s.decryptBytes(whole, true));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
