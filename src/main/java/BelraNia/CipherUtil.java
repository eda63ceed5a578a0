package BelraNia;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simple set of utilities for encrypting and decrypting byte arrays.
 */

public class CipherUtil
{

	/**
	 * Encrypt data with a given key.
	 */

	public static byte[] encrypt (byte[] n, byte[] k) throws Exception {
		SecretKeySpec key = new SecretKeySpec(k,"");
		Cipher cipher = Cipher.getInstance("");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(n);
	}

	/**
	 * Decrypt data with a given key.
	 */
	public static byte[] decrypt (byte[] d, byte[] k) throws Exception {
		SecretKeySpec key = new SecretKeySpec (k,"");
		Cipher cipher = Cipher.getInstance("");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(d);
	}
}
