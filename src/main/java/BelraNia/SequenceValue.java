/*
 * DER SEQUENCE of an object identifier followed by any value. encode writes both inside one 0x30
 * wrapper. decode reads them in order and returns early at the offset reached if either one fails
 * to decode.
 */
package BelraNia;

class SequenceValue extends CodecBase
{
	Asn1ObjectIdentifier id = new Asn1ObjectIdentifier();
	CodecBase value = new CodecBase();

    public SequenceValue()
    {
		tag = 0x30;
    }

    @Override
    public void encode(DerWriter out) throws DecompressException
    {
		DerWriter inner = new DerWriter();
        int j = this.tag;

		id.encode(inner);
		value.encode(inner);
		inner.wrap(j);

		out.write(inner.toByteArray());
    }

    @Override
    protected int decodeBody(byte[] data, int offset)
    {
        int i = offset;

		i = id.decode(data, i);
		if (!id.decoded)
		{
			return i;
		}
		i = value.decode(data, i);
		if (!value.decoded)
		{
			return i;
		}
		return finishDecode(data, i);
    }
	
}
