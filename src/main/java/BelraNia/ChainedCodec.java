/*
 * An ASN.1 element encoded as a SEQUENCE (tag 48) of a header, a body and a trailer, always
 * handled in that order. Writing encodes the three parts into a scratch writer, wraps them in the
 * outer tag, then copies the bytes out. Reading stops at the first part that is not yet complete
 * and returns the offset it reached; readContents runs only after all three parts are complete.
 */
package BelraNia;

class ChainedCodec
    extends Asn1Element
{
    HeaderElement         headerStage;
    BodyElement              bodyStage;
    TrailerElement         trailerStage;


    public ChainedCodec()
    {
        headerStage = new HeaderElement();
        bodyStage = new BodyElement();
        trailerStage = new TrailerElement();

        tag = 48;
    }

    /**
     * Same as the default constructor, except that the trailer is built with the given provider.
     */
    public ChainedCodec(CryptoProvider algorithmsFactory)
    {
        headerStage = new HeaderElement();
        bodyStage = new BodyElement();
        trailerStage = new TrailerElement(algorithmsFactory);

        tag = 48;
    }


    @Override
    public void write(DerWriter writer)
        throws EncodingException
    {
        DerWriter temp = new DerWriter();

        headerStage.write(temp);
        bodyStage.write(temp);
        trailerStage.write(temp);

        // Wrapping after all three parts are written puts the outer tag around every part.
        temp.wrap(tag);

        writer.writeRaw(temp.toByteArray());
    }


    @Override
    protected int readSegment(byte[] buffer, int offset)
    {
        offset = headerStage.read(buffer, offset);
        if (!headerStage.complete)
            return offset;

        offset = bodyStage.read(buffer, offset);
        if (!bodyStage.complete)
            return offset;

        offset = trailerStage.read(buffer, offset);
        if (!trailerStage.complete)
            return offset;

        return readContents(buffer, offset);
    }

}
