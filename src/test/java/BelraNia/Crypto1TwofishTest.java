package BelraNia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * Twofish (no JDK provider has it) against the published known answers, through the algorithm
 * the crypto provider hands out.
 */
class Crypto1TwofishTest {
	private static final HexFormat HEX = HexFormat.of();

	private static byte[] run(int mode, int padding, byte[] key, byte[] iv, byte[] data, boolean encrypt) throws Exception {
		SymmetricAlgorithm twofish = (SymmetricAlgorithm) BlockCipher.create("TWOFISH");
		twofish.setCipherMode(mode);
		twofish.setPaddingMode(padding);
		twofish.setKey(key);
		twofish.setIv(iv);
		CryptoTransform t = encrypt ? twofish.createEncryptor() : twofish.createDecryptor();
		return t.process(data, 0, data.length);
	}

	@Test
	void ecbGivesThePublishedAnswers() throws Exception {
		byte[] zero = new byte[16];
		byte[] key256 = HEX.parseHex("0123456789abcdeffedcba987654321000112233445566778899aabbccddeeff");
		byte[] expected = HEX.parseHex("37527be0052334b89f0cfccae87cfa20");
		assertArrayEquals(expected, run(2, 1, key256, zero, zero, true));
		assertArrayEquals(zero, run(2, 1, key256, zero, expected, false));
		assertArrayEquals(HEX.parseHex("9f589f5cf6122c32b6bfec2f2ae8c35a"), run(2, 1, zero, zero, zero, true));
		// TableDecoder is the decrypting block function over the same schedule.
		byte[] block = HEX.parseHex("9f589f5cf6122c32b6bfec2f2ae8c35a");
		TableDecoder decoder = new TableDecoder(zero, zero, 2, 1, 128);
		assertArrayEquals(zero, decoder.process(block, 0, 16));
	}

	@Test
	void cbcChainsAndOfbRoundTrips() throws Exception {
		byte[] key = HEX.parseHex("00112233445566778899aabbccddeeff");
		byte[] iv = HEX.parseHex("0f0e0d0c0b0a09080706050403020100");
		byte[] plain = "twofish in CBC with PKCS7 padding".getBytes("UTF-8");
		byte[] cbc = run(1, 2, key, iv, plain, true);
		// The first CBC block is the ECB encryption of plain XOR iv.
		byte[] first = new byte[16];
		for (int i = 0; i < 16; i++) {
			first[i] = (byte) (plain[i] ^ iv[i]);
		}
		assertArrayEquals(run(2, 1, key, iv, first, true), java.util.Arrays.copyOf(cbc, 16));
		assertArrayEquals(plain, run(1, 2, key, iv, cbc, false));
		assertArrayEquals(plain, run(3, 1, key, iv, run(3, 1, key, iv, plain, true), false));
	}
}
