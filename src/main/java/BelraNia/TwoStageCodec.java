package BelraNia;

/**
 * Encodes its two elements inside one sequence.
 */
class TwoStageCodec
    extends Asn1Element
{
    PrefixElement      firstStage;
    SuffixElement            secondStage;


    public TwoStageCodec()
    {
        firstStage = new PrefixElement();
        secondStage = new SuffixElement();
        tag = 48;
    }


    @Override
    public void write(DerWriter writer)
        throws EncodingException
    {
        DerWriter temp = new DerWriter();

        firstStage.write(temp);
        secondStage.write(temp);

        // Both parts are written first, so the sequence length covers them both.
        temp.wrapSequence();

        writer.writeRaw(temp.toByteArray());
    }


    @Override
    protected int readSegment(byte[] buffer, int offset)
    {
        // The second stage is read only after the first completes. An incomplete stage returns its
        // offset so reading can resume.
        offset = firstStage.read(buffer, offset);
        if (!firstStage.complete)
            return offset;

        offset = secondStage.read(buffer, offset);
        if (!secondStage.complete)
            return offset;

        return readContents(buffer, offset);
    }

}
