package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class Crypto2ElGamalMessageTest {

	/**
	 * MessageWrapper: commit makes a key pair, lock (decryptData) runs the cipher's encrypt with the
	 * recipient key, finish (encryptData) runs its decrypt with the key; Ready gives hex parts.
	 */
	@Test
	void keyPairRoundTripInHexForm() {
		MessageWrapper w = new MessageWrapper();
		w.commit();
		byte[] p = w.getHeaderBytes(), g = w.getHeaderRawBytes(), y = w.getHeaderDigest();
		assertNotNull(w.getHeaderSignature());
		w.setPayloadThreeParts(p, g, y);
		w.setReady(true);
		byte[] plain = "attack at dawn".getBytes(StandardCharsets.US_ASCII);
		w.setBytes(plain);
		w.lock();
		String hex = new String(w.getOutputBytes(), StandardCharsets.ISO_8859_1);
		assertEquals(2 * 2 * 128, hex.length());

		w.setBytes(hex.getBytes(StandardCharsets.ISO_8859_1));
		w.finish();
		assertArrayEquals(plain, w.getOutputBytes());

		// The key strings carry the same key: a fresh wrapper with the private string decrypts too.
		MessageWrapper other = new MessageWrapper();
		other.setHeaderLabel(w.getHeaderLabel());
		other.setReady(true);
		other.setBytes(hex.getBytes(StandardCharsets.ISO_8859_1));
		other.finish();
		assertArrayEquals(plain, other.getOutputBytes());
	}

	@Test
	void missingKeyAndOddInputAreCodedErrors() {
		MessageWrapper w = new MessageWrapper();
		w.setBytes(new byte[4]);
		DecompressException e = assertThrows(DecompressException.class, w::finish);
		assertEquals(102, e.getCode());
		w.setBytes(new byte[3]);
		assertEquals(112, assertThrows(DecompressException.class, w::finish).getCode());
	}
}
