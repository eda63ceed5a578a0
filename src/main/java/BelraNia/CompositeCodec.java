package BelraNia;

class CompositeCodec extends CodecBase {

    HeaderCodec headerCodec = new HeaderCodec();

    BodyCodec bodyCodec = new BodyCodec();

    RawBytesEncoder trailerCodec = new RawBytesEncoder();

    public CompositeCodec() {
        typeCode = 48;
    }

    @Override
    public void encode(EncodeBuffer aStream) throws DecompressException {
        EncodeBuffer tmp = new EncodeBuffer();

        headerCodec.encode(tmp);
        bodyCodec.encode(tmp);
        trailerCodec.encode(tmp);

        tmp.writeType(typeCode);
        aStream.write(tmp.toByteArray());
    }

    @Override
    protected int decodeChain(byte[] payload, int i) {
        int result = headerCodec.decode(payload, i);
        if (!headerCodec.complete)
            return result;

        result = bodyCodec.decode(payload, result);
        if (!bodyCodec.complete)
            return result;

        result = trailerCodec.decode(payload, result);
        if (!trailerCodec.complete)
            return result;

        return decodeFields(payload, result);
    }

}
