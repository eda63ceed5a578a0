package BelraNia;

/**
 * Blowfish: keys of 32 to 448 bits, 64-bit blocks, carried out by the platform's "Blowfish" cipher.
 */
public class BlowfishCipher extends SymmetricAlgorithm {
	public BlowfishCipher() {
		super("Blowfish");
		this.legalKeySizes = new SizeRange[] { new SizeRange(32, 448, 8) };
		this.legalBlockSizes = new SizeRange[] { new SizeRange(64, 64, 64) };
		this.keySize = 128;
		this.blockSize = 64;
		this.feedbackSize = 64;
	}
}
