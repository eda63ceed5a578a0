/*
 * Encodes its elements into a single wrapper under tag 49, creating PacketCodec elements when
 * decoding; any other element type stops encoding with error 222.
 */
package BelraNia;

class SignerInfoSet extends SequenceTypeBase {

    public SignerInfoSet() {
        tag = 49;
    }

    @Override
    protected CodecBase createElement() {
        return new PacketCodec();
    }

    @Override
    public void encode(DerWriter d) throws DecompressException {
        DerWriter _i = new DerWriter();

        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof PacketCodec)
                ((PacketCodec) elements.get(i)).encode(_i);
            else
                throw new DecompressException(
                        222,
                        "Type validation error in SignerInfos.");
        }

        _i.wrap(tag);
        d.write(_i.toByteArray());
    }
}
