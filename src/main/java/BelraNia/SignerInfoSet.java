package BelraNia;

class SignerInfoSet extends ElementSet {

    public SignerInfoSet() {
        // Tag 49 is the outer tag passed to wrap() when encoding.
        tag = 49;
    }

    @Override
    protected PacketCodecBase createElement() {
        return new PacketCodec();
    }

    @Override
    public void encode(Asn1Reader d) throws DecodingException {
        Asn1Reader _i = new Asn1Reader();

        // Every element must be a PacketCodec, otherwise encoding stops with error 222 before
        // anything is written to d.
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof PacketCodec)
                ((PacketCodec) elements.get(i)).encode(_i);
            else
                throw new DecodingException(
                        222,
                        "Type validation error in SignerInfos.");
        }

        _i.wrap(tag);
        d.write(_i.toByteArray());
    }
}
