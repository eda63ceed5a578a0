package BelraNia;

class AsnInteger extends AsnElement
{
	int value;

    public AsnInteger()
    {
    	tag = 0x02;
    }

    @Override
    public void encode(AsnWriter writer) throws JsonException3
    {
		writer.writeInteger(value, tag);
    }

    @Override
    protected void decode()
    {
		// At most four content bytes fit the int value; longer encodings are rejected.
		if (contentLength > 4)
    		throw new JsonException3(446, "Error decoding.");
        int i;
		// Sign-extend from the first content byte
		boolean flag = (this.contents[0] & 0x80) != 0x0;
		// Starting from all ones keeps a negative value negative, e.g. the single byte 0xFF
		// decodes to -1.
		value = flag ? 0xffffffff : 0;
        for (i = 0; i < contentLength; ++i)
		{
			value = value << 8 | (this.contents[i] & 0xff);
		}
    }
}
