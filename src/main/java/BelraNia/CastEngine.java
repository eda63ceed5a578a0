package BelraNia;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * CAST-128 (RFC 2144) on one 8-byte block, carried out by the platform's "CAST5" cipher (the JDK
 * itself has none; a provider of CAST5 must be installed, else the block call fails).
 */
public class CastEngine {

	/**
	 * Copies the key, zero-padded to 16 bytes as RFC 2144 pads it, into keyBytes and returns the
	 * number of rounds: 12 for keys of 80 bits or less, else 16. The provider keeps the subkeys,
	 * so the subkey array is left as it is.
	 */
	public static int setupKey(byte[] key, int[] subkeys, byte[] keyBytes) {
		java.util.Arrays.fill(keyBytes, (byte) 0);
		System.arraycopy(key, 0, keyBytes, 0, Math.min(key.length, keyBytes.length));
		return key.length <= 10 ? 12 : 16;
	}

	public static void encryptBlock(byte[] block, int[] subkeys, byte[] keyBytes, int rounds) throws Exception {
		run(Cipher.ENCRYPT_MODE, block, keyBytes, rounds);
	}

	public static void decryptBlock(byte[] block, int[] subkeys, byte[] keyBytes, int rounds) throws Exception {
		run(Cipher.DECRYPT_MODE, block, keyBytes, rounds);
	}

	/**
	 * A 10-byte key (zero padded like the shorter ones) makes the provider run the 12 rounds.
	 */
	private static void run(int direction, byte[] block, byte[] keyBytes, int rounds) throws Exception {
		Cipher cipher = Cipher.getInstance("CAST5/ECB/NoPadding");
		cipher.init(direction, new SecretKeySpec(keyBytes, 0, rounds == 12 ? 10 : 16, "CAST5"));
		byte[] result = cipher.doFinal(block, 0, 8);
		System.arraycopy(result, 0, block, 0, 8);
	}
}
