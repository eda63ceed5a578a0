package BelraNia;

/**
 * Holds two short values, a set of flags and a mask, that are typically
 * manipulated by bitwise operations.
 */
public class BitFlags extends BaseEntry
{
	private short flags;
	private short mask;

	public static int MAX_SIZE = 254;

	/**
	 * Sets the flags and the mask.
	 */
	public int setFlagsAndMask (short flag, short mask) {
		this.flags = flag;
		this.mask = mask;
		return 0;
	}

	public BitFlags ()
	{
	}

	/**
	 * @return the flags.
	 */
	public short getFlags()
	{
		return flags;
	}

	/**
	 * @return the mask.
	 */
	public short getMask()
	{
		return mask;
	}

	public boolean hasBits(short testFlag) {
		return (mask & testFlag) > 0;
	}

}
