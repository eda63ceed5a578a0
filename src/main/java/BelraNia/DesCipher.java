package BelraNia;

/**
 * DES: keys of 64 to 64 bits, 64-bit blocks, carried out by the platform's "DES" cipher.
 */
public class DesCipher extends SymmetricAlgorithm {
	public DesCipher() {
		super("DES");
		this.legalKeySizes = new SizeRange[] { new SizeRange(64, 64, 0) };
		this.legalBlockSizes = new SizeRange[] { new SizeRange(64, 64, 64) };
		this.keySize = 64;
		this.blockSize = 64;
		this.feedbackSize = 64;
	}
}
