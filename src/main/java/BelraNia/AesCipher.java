package BelraNia;

/**
 * AES: keys of 128 to 256 bits, 128-bit blocks, carried out by the platform's "AES" cipher.
 */
public class AesCipher extends SymmetricAlgorithm {
	public AesCipher() {
		super("AES");
		this.legalKeySizes = new SizeRange[] { new SizeRange(128, 256, 64) };
		this.legalBlockSizes = new SizeRange[] { new SizeRange(128, 128, 128) };
		this.keySize = 256;
		this.blockSize = 128;
		this.feedbackSize = 128;
	}
}
