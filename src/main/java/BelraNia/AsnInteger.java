/*
 * Holds a DER INTEGER (tag 0x02) as an int. encode hands the value and tag to the writer, and
 * decode rebuilds the value from at most four content bytes.
 */
package BelraNia;

class AsnInteger extends CodecBase
{
	int value;

    public AsnInteger()
    {
    	tag = 0x02;
    }

    @Override
    public void encode(DerWriter writer) throws DecompressException
    {
		writer.writeInteger(value, tag);
    }

    @Override
    protected void decode()
    {
		if (length > 4)
    		throw new DecompressException(446, "Error decoding.");
        int i;
		// Sign-extend from the first content byte
		boolean flag = (this.content[0] & 0x80) != 0x0;
		value = flag ? 0xffffffff : 0;
        for (i = 0; i < length; ++i)
		{
			// Example: content bytes FF 80 start from all ones and give 0xFFFFFF80, which is -128.
			value = value << 8 | (this.content[i] & 0xff);
		}
    }
}
