package BelraNia;

/**
 * A TEA family block function (BlockCipherCore, 32 cycles; style 0 XXTEA, 1 XTEA, 2 TEA) in one
 * of the BlockCipherBase modes. Encrypting runs the rounds forward; decrypting runs them in
 * reverse, except in OFB and CFB, where the block function always runs forward.
 */
class TeaTransform extends BlockCipherBase {
	private final int[] keySchedule = new int[4];
	private final int style;

	TeaTransform(byte[] key, byte[] iv, int mode, int padding, int style, boolean encrypting, int feedbackBits) {
		super(iv, 8, 8, mode, padding, feedbackBits);
		BlockCipherCore.loadKey(key, keySchedule);
		this.style = style;
		this.encrypting = encrypting;
	}

	@Override
	protected void processBlock() {
		if (encrypting || mode == 3 || mode == 4) {
			BlockCipherCore.encryptBlock(block, keySchedule, 32, style);
		} else {
			BlockCipherCore.decryptBlock(block, keySchedule, 32, style);
		}
	}
}
