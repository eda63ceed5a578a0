package BelraNia;

/**
 * SET OF relative-distinguished-name entries; tag 0x31 is the DER SET tag.
 */
class RdnSequenceType extends SequenceTypeBase
{
    public RdnSequenceType()
    {
        tag = 0x31;
	}

    @Override
    public void encode(DerEncoder derEncoder) throws DecompressException
    {
        // Children are encoded into a separate buffer first so the tag and length can be written
        // around the finished content.
        DerEncoder encoder = new DerEncoder();
        for (int i = 0; i < elements.size(); i++)
        {
            if (!(elements.get(i) instanceof RdnEntry))
            {
                throw new DecompressException(222, "Type validation error in RDNSequence.");
            }            
            ((RdnEntry)elements.get(i)).encode(encoder);
        }
        encoder.writeTag(tag);
        derEncoder.write(encoder.toByteArray());
    }

    @Override
    protected CodecBase createElement()
    {
        return new RdnEntry();
    }
}
