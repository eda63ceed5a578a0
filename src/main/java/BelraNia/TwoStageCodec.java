/*
 * Encodes two CodecBase parts one after the other inside one outer tag 48 wrapper, and decodes
 * them in the same order. Decoding returns the offset it reached as soon as a part is not yet
 * decoded; finishDecode runs only after both parts are decoded.
 */
package BelraNia;

class TwoStageCodec
    extends CodecBase
{
    CodecBase      firstStage;
    CodecBase            secondStage;


    public TwoStageCodec()
    {
        firstStage = new CodecBase();
        secondStage = new CodecBase();
        tag = 48;
    }


    @Override
    public void encode(DerWriter writer)
        throws DecompressException
    {
        DerWriter temp = new DerWriter();

        firstStage.encode(temp);
        secondStage.encode(temp);

        temp.wrap(tag);

        writer.write(temp.toByteArray());
    }


    @Override
    protected int decodeBody(byte[] buffer, int offset)
    {
        offset = firstStage.decode(buffer, offset);
        if (!firstStage.decoded)
            return offset;

        offset = secondStage.decode(buffer, offset);
        if (!secondStage.decoded)
            return offset;

        return finishDecode(buffer, offset);
    }

}
