package BelraNia;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A CryptoTransform carried out by the platform's javax.crypto.Cipher.
 * Cipher modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB. Paddings: 1 none, 2 PKCS7, 3 zeros, 4 ANSI X.923,
 * 5 ISO 10126.
 */
public class JcaTransform implements CryptoTransform {
	private final Cipher cipher;
	private final boolean encrypt;
	private final int padding;
	private final int blockSize;

	public JcaTransform(String algorithm, byte[] key, byte[] iv, int mode, int padding, int feedbackBits,
			boolean encrypt) throws CryptoException {
		this.encrypt = encrypt;
		String modeName;
		boolean streamMode = false;
		switch (mode) {
		case 0:
		case 1:
			modeName = "CBC";
			break;
		case 2:
			modeName = "ECB";
			break;
		case 3:
			modeName = "OFB" + (feedbackBits > 0 ? String.valueOf(feedbackBits) : "");
			streamMode = true;
			break;
		case 4:
			modeName = "CFB" + (feedbackBits > 0 ? String.valueOf(feedbackBits) : "");
			streamMode = true;
			break;
		default:
			throw new CryptoException("Cipher mode " + mode + " is not supported.");
		}
		String paddingName;
		if (streamMode || padding == 1 || padding == 3 || padding == 4) {
			paddingName = "NoPadding";
		} else if (padding == 2 || padding == 0) {
			paddingName = "PKCS5Padding";
		} else if (padding == 5) {
			paddingName = "ISO10126Padding";
		} else {
			throw new CryptoException("Padding mode " + padding + " is not supported.");
		}
		this.padding = streamMode ? 1 : padding;
		try {
			boolean isStream = algorithm.equalsIgnoreCase("ARCFOUR") || algorithm.equalsIgnoreCase("RC4");
			this.cipher = Cipher.getInstance(isStream ? algorithm : algorithm + "/" + modeName + "/" + paddingName);
			if (algorithm.equalsIgnoreCase("DESede") && key.length == 16) {
				// a two-key triple DES key reuses its first part as the third
				byte[] full = new byte[24];
				System.arraycopy(key, 0, full, 0, 16);
				System.arraycopy(key, 0, full, 16, 8);
				key = full;
			}
			SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
			int opmode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if (isStream || mode == 2) {
				this.cipher.init(opmode, keySpec);
			} else {
				this.cipher.init(opmode, keySpec, new IvParameterSpec(iv));
			}
		} catch (GeneralSecurityException ex) {
			throw new CryptoException("Could not create " + algorithm + " cipher: " + DecompressException.describe(ex));
		}
		int size = cipher.getBlockSize();
		this.blockSize = size > 0 ? size : 1;
	}

	@Override
	public int getBlockSize() {
		return blockSize;
	}

	@Override
	public int processInto(byte[] in, int inOffset, int len, byte[] out, int outOffset) throws CryptoException {
		try {
			return cipher.update(in, inOffset, len, out, outOffset);
		} catch (GeneralSecurityException ex) {
			throw new CryptoException(DecompressException.describe(ex));
		}
	}

	@Override
	public byte[] process(byte[] in, int offset, int len) throws CryptoException {
		try {
			if (padding != 3 && padding != 4) {
				return cipher.doFinal(in, offset, len);
			}
			if (encrypt) {
				// zeros, or zeros ended by the pad length (ANSI X.923); whole blocks get no padding
				// with zeros but a full block with ANSI X.923
				int pad = blockSize - len % blockSize;
				if (padding == 3 && pad == blockSize) {
					pad = 0;
				}
				byte[] data = new byte[len + pad];
				System.arraycopy(in, offset, data, 0, len);
				if (padding == 4 && pad > 0) {
					data[data.length - 1] = (byte) pad;
				}
				return cipher.doFinal(data);
			}
			byte[] plain = cipher.doFinal(in, offset, len);
			if (padding == 4 && plain.length > 0) {
				int pad = plain[plain.length - 1] & 255;
				if (pad < 1 || pad > blockSize || pad > plain.length) {
					throw new CryptoException("Padding is invalid and cannot be removed.");
				}
				byte[] result = new byte[plain.length - pad];
				System.arraycopy(plain, 0, result, 0, result.length);
				return result;
			}
			return plain;
		} catch (GeneralSecurityException ex) {
			throw new CryptoException(DecompressException.describe(ex));
		}
	}
}
