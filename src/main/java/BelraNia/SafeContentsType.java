/*
 * Encodes a sequence whose elements must all be SafeBag. Each element is encoded into a separate
 * writer, which is wrapped with the tag set in the constructor and then written to derEncoder.
 */
package BelraNia;

class SafeContentsType extends SequenceTypeBase
{
    public SafeContentsType()
    {
        tag = 0x30;
	}

    @Override
    public void encode(DerWriter derEncoder) throws DecompressException
    {
        DerWriter encoder = new DerWriter();
        for (int i = 0; i < elements.size(); i++)
        {
            if (!(elements.get(i) instanceof SafeBag))
            {
                throw new DecompressException(222, "Type validation error in SafeContents.");
            }
            
            ((SafeBag)elements.get(i)).encode(encoder);
        }
        encoder.wrap(tag);
        derEncoder.write(encoder.toByteArray());
    }

    @Override
    protected CodecBase createElement()
    {
        // SafeBag is the only element type encode accepts.
        return new SafeBag();
    }
}
