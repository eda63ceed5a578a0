/*
 * Block cipher step over 16-byte blocks: the constructor expands the key into a 40-int and a
 * 1024-int table through CipherKeys, and processBlock decrypts each block with both tables.
 */
package BelraNia;

class TableDecoder extends BlockCipherBase {
	private int[] table = new int[40];
	private int[] enc = new int[1024];

	TableDecoder(byte[] key, byte[] data, int start, int length, int chksm) {
		super(data, 16, 16, start, length, chksm);
		CipherKeys.expandKey(key, this.table, this.enc);
		this.keySet = true;
		this.ivSet = true;
	}

	@Override
	protected void processBlock() throws Exception {
		CipherKeys.decryptBlock(this.block, this.table, this.enc);
	}
}
