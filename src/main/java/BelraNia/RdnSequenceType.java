/*
 * Encodes a sequence whose elements must all be SetOfAttributeValues. The elements are written
 * into a buffer that is wrapped with the tag set in the constructor.
 */
package BelraNia;

class RdnSequenceType extends SequenceTypeBase
{
    public RdnSequenceType()
    {
        tag = 0x31;
	}

    @Override
    public void encode(DerWriter derEncoder) throws DecompressException
    {
        DerWriter encoder = new DerWriter();
        // An element of another type throws before anything reaches derEncoder, since elements are
        // first encoded into a separate writer.
        for (int i = 0; i < elements.size(); i++)
        {
            if (!(elements.get(i) instanceof SetOfAttributeValues))
            {
                throw new DecompressException(222, "Type validation error in RDNSequence.");
            }            
            ((SetOfAttributeValues)elements.get(i)).encode(encoder);
        }
        encoder.wrap(tag);
        derEncoder.write(encoder.toByteArray());
    }

    @Override
    protected CodecBase createElement()
    {
        return new SetOfAttributeValues();
    }
}
