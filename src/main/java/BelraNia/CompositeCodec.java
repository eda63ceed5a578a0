/*
 * Encodes and decodes a tag-48 sequence of three child codecs in fixed order: header, body,
 * trailer. Encoding writes the children into a scratch writer, wraps that buffer with the tag and
 * copies it out; decoding walks the children in the same order, each starting at the offset where
 * the previous one stopped.
 */
package BelraNia;

class CompositeCodec extends CodecBase {

    CodecBase headerCodec = new CodecBase();

    AlgorithmIdentifierCoder bodyCodec = new AlgorithmIdentifierCoder();

    RawBytesEncoder trailerCodec = new RawBytesEncoder();

    public CompositeCodec() {
        tag = 48;
    }

    @Override
    public void encode(DerWriter aStream) throws DecompressException {
        DerWriter tmp = new DerWriter();

        headerCodec.encode(tmp);
        bodyCodec.encode(tmp);
        trailerCodec.encode(tmp);

        tmp.wrap(tag);
        aStream.write(tmp.toByteArray());
    }

    @Override
    protected int decodeBody(byte[] payload, int i) {
        // Stops at the first child that fails to decode and returns its offset, so finishDecode
        // runs only after all three succeed.
        int result = headerCodec.decode(payload, i);
        if (!headerCodec.decoded)
            return result;

        result = bodyCodec.decode(payload, result);
        if (!bodyCodec.decoded)
            return result;

        result = trailerCodec.decode(payload, result);
        if (!trailerCodec.decoded)
            return result;

        return finishDecode(payload, result);
    }

}
