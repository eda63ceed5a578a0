package BelraNia;

/**
 * CAST-128 (needs a provider of CAST5): keys of 40 to 128 bits, 64-bit blocks, carried out by the platform's "CAST5" cipher.
 */
public class Cast5Cipher extends SymmetricAlgorithm {
	public Cast5Cipher() {
		super("CAST5");
		this.legalKeySizes = new SizeRange[] { new SizeRange(40, 128, 8) };
		this.legalBlockSizes = new SizeRange[] { new SizeRange(64, 64, 64) };
		this.keySize = 128;
		this.blockSize = 64;
		this.feedbackSize = 64;
	}
}
