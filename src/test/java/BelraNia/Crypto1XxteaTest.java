package BelraNia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * The XXTEA algorithm spec (AesGcmSuite): the published zero-key answer on a 64-bit block, and
 * wider blocks through CBC with padding.
 */
class Crypto1XxteaTest {
	private static byte[] run(AesGcmSuite suite, byte[] data, boolean encrypt) throws Exception {
		CryptoTransform t = encrypt ? suite.createEncryptor() : suite.createDecryptor();
		return t.process(data, 0, data.length);
	}

	@Test
	void zeroKeyBlockGivesThePublishedAnswer() throws Exception {
		AesGcmSuite suite = new AesGcmSuite();
		suite.setKey(new byte[16]);
		suite.setIv(new byte[8]);
		suite.setAlgorithmMode(2);
		byte[] expected = HexFormat.of().parseHex("053704ab575d8c80");
		assertArrayEquals(expected, run(suite, new byte[8], true));
		assertArrayEquals(new byte[8], run(suite, expected, false));
	}

	@Test
	void wideBlocksRoundTripInCbc() throws Exception {
		AesGcmSuite suite = new AesGcmSuite();
		suite.setBlockSize(128);
		suite.setPaddingMode(2);
		byte[] plain = "corrected block TEA over four words".getBytes("UTF-8");
		byte[] cipher = run(suite, plain, true);
		// 35 bytes padded to whole 16-byte blocks.
		assertEquals(48, cipher.length);
		assertArrayEquals(plain, run(suite, cipher, false));
	}
}
