package BelraNia;

/**
 * IDEA (needs a provider of IDEA): keys of 128 to 128 bits, 64-bit blocks, carried out by the platform's "IDEA" cipher.
 */
public class IdeaAlgorithm extends SymmetricAlgorithm {
	public IdeaAlgorithm() {
		super("IDEA");
		this.legalKeySizes = new SizeRange[] { new SizeRange(128, 128, 0) };
		this.legalBlockSizes = new SizeRange[] { new SizeRange(64, 64, 64) };
		this.keySize = 128;
		this.blockSize = 64;
		this.feedbackSize = 64;
	}
}
