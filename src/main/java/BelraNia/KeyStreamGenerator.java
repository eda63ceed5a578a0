/*
 * Each keystream byte comes from mixState alone, so nextByte returns the same byte until update
 * feeds a ciphertext byte through register, counter and two Crc32 steps.
 */
package BelraNia;

class KeyStreamGenerator
{
	private int register = 0;
	private int counter = 0;
	private int mixState = 0;

	public KeyStreamGenerator()
	{

	}

	public byte nextByte()
	{
		int state = (this.mixState & 65535) | 2;
		return (byte)((state * (state ^ 1)) >> 8);
	}

	public void update(byte ciphertext)
	{
		this.register = Crc32.update(this.register, ciphertext);
		this.counter += this.register & 255;
		this.counter = this.counter * 134775813 + 1;
		this.mixState = Crc32.update(this.mixState, (byte)(this.counter >> 24));
	}
}
