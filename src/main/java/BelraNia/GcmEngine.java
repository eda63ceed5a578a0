package BelraNia;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in Galois/Counter Mode, carried out by the platform's AES/GCM cipher. The tag length is
 * given in bytes (up to 16) or bits. Without a tag, a non-strict decryption gives the plain text
 * unauthenticated (the counter mode part of GCM, for a 12-byte IV).
 */
public class GcmEngine {
	private Cipher cipher;
	private boolean encrypting;
	private boolean strict = true;
	private byte[] tag;
	private int tagBytes;
	private byte[] key;
	private byte[] iv;
	private java.io.ByteArrayOutputStream fed;

	public void init(byte[] key, byte[] iv, byte[] aad, byte[] tag, int tagLength, long counter, boolean encrypt)
			throws CryptoException {
		if (counter != 0) {
			throw new CryptoException("A starting counter other than 0 is not supported.");
		}
		this.tagBytes = tagLength <= 16 ? tagLength : tagLength / 8;
		this.encrypting = encrypt;
		this.tag = tag;
		this.key = key;
		this.iv = iv;
		this.fed = new java.io.ByteArrayOutputStream();
		try {
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new GCMParameterSpec(tagBytes * 8, iv));
			if (aad != null && aad.length > 0) {
				cipher.updateAAD(aad);
			}
		} catch (GeneralSecurityException ex) {
			throw new CryptoException("Could not initialize AES-GCM: " + DecompressException.describe(ex));
		}
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public byte[] getTag() {
		return tag;
	}

	public void setTag(byte[] tag) {
		this.tag = tag;
	}

	/**
	 * Transforms one block into output at offset, first taking aad as additional data.
	 */
	public void processBlock(byte[] block, byte[] output, byte[] aad, int offset) {
		if (aad != null && aad.length > 0) {
			cipher.updateAAD(aad);
		}
		try {
			if (!encrypting) {
				fed.write(block, 0, block.length);
			}
			cipher.update(block, 0, block.length, output, offset);
		} catch (GeneralSecurityException ex) {
			throw new DecompressException(ex);
		}
	}

	/**
	 * Returns what is ready; a decryption returns its text only at the end, once the tag is
	 * checked.
	 */
	public byte[] update(byte[] data, int offset, int len) {
		if (!encrypting) {
			fed.write(data, offset, len);
		}
		byte[] out = cipher.update(data, offset, len);
		return out == null ? new byte[0] : out;
	}

	/**
	 * The rest of the cipher text; the tag is kept for getTag.
	 */
	public byte[] encryptFinal(byte[] data) throws CryptoException {
		try {
			byte[] all = cipher.doFinal(data);
			int textLength = all.length - tagBytes;
			tag = java.util.Arrays.copyOfRange(all, textLength, all.length);
			return java.util.Arrays.copyOf(all, textLength);
		} catch (GeneralSecurityException ex) {
			throw new CryptoException(DecompressException.describe(ex));
		}
	}

	/**
	 * The rest of the plain text, once the tag is checked.
	 */
	public byte[] decryptFinal(byte[] data) throws CryptoException {
		try {
			if (tag == null) {
				if (strict || iv.length != 12) {
					throw new CryptoException("No authentication tag to check the data against.");
				}
				byte[] counterBlock = java.util.Arrays.copyOf(iv, 16);
				counterBlock[15] = 2;
				Cipher ctr = Cipher.getInstance("AES/CTR/NoPadding");
				ctr.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(counterBlock));
				fed.write(data, 0, data.length);
				return ctr.doFinal(fed.toByteArray());
			}
			byte[] all = new byte[data.length + tag.length];
			System.arraycopy(data, 0, all, 0, data.length);
			System.arraycopy(tag, 0, all, data.length, tag.length);
			return cipher.doFinal(all);
		} catch (javax.crypto.AEADBadTagException ex) {
			throw new CryptoException("The authentication tag does not match the data.");
		} catch (GeneralSecurityException ex) {
			throw new CryptoException(DecompressException.describe(ex));
		}
	}
}
