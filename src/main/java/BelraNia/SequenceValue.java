package BelraNia;

class SequenceValue extends AsnNode
{
	IdentifierElement id = new IdentifierElement();
	ValueElement value = new ValueElement();

    public SequenceValue()
    {
		typeTag = 0x30;
    }

    @Override
    public void encode(AsnOutput out) throws ExceptionFormatter
    {
		// The identifier and value are encoded into an inner buffer so the whole body can be
		// wrapped with the sequence tag and length.
		AsnOutput inner = new AsnOutput();
        int j = this.typeTag;

		id.encode(inner);
		value.encode(inner);
		inner.wrap(j);

		out.write(inner.toByteArray());
    }

    @Override
    protected int decode(byte[] data, int offset)
    {
        int i = offset;

		// Parsing stops at the first element that does not decode and returns the offset reached
		// so far.
		i = id.parse(data, i);
		if (!id.decoded)
		{
			return i;
		}
		i = value.parse(data, i);
		if (!value.decoded)
		{
			return i;
		}
		return finish(data, i);
    }
	
}
