package BelraNia;

import java.util.zip.CRC32;

/**
 * CRC-32 (polynomial 0xEDB88320). The static step works on a raw register value, as the ZIP
 * keystream needs; a checksum over whole byte ranges is computed by java.util.zip.CRC32.
 */
class Crc32 {
	private static final int[] TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			TABLE[n] = c;
		}
	}

	private final CRC32 crc = new CRC32();

	/**
	 * One table step on a raw register, without the initial and final inversion.
	 */
	public static int update(int crc, byte b) {
		return TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}

	public void update(byte[] b, int off, int len) {
		crc.update(b, off, len);
	}

	/**
	 * The checksum of all bytes so far, as an int.
	 */
	public int getValue() {
		return (int) crc.getValue();
	}
}
