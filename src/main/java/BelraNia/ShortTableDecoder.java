/*
 * Block cipher step over 8-byte blocks: the constructor expands the key into a 52-entry short
 * table through IdeaEngine, and each block goes through IdeaEngine.cipherBlock with it.
 */
package BelraNia;

class ShortTableDecoder extends BlockCipherBase {
	private short[] table = new short[52];

	ShortTableDecoder(byte[] key, byte[] data, int start, int length, int chksm) {
		super(data, 8, 8, start, length, chksm);
		IdeaEngine.expandKey(key, this.table);
		this.keySet = true;
		this.ivSet = true;
	}

	@Override
	protected void processBlock() throws Exception {
		IdeaEngine.cipherBlock(this.block, this.table);
	}
}
