package BelraNia;

/**
 * Twofish (needs a provider of Twofish): keys of 128 to 256 bits, 128-bit blocks, carried out by the platform's "Twofish" cipher.
 */
public class TwofishCipher extends SymmetricAlgorithm {
	public TwofishCipher() {
		super("Twofish");
		this.legalKeySizes = new SizeRange[] { new SizeRange(128, 256, 64) };
		this.legalBlockSizes = new SizeRange[] { new SizeRange(128, 128, 128) };
		this.keySize = 256;
		this.blockSize = 128;
		this.feedbackSize = 128;
	}
}
