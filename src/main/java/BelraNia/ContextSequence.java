package BelraNia;

class ContextSequence extends CodecBase {

    CodecBase tagField;
    CodecBase lengthField;
    CodecBase valueField;

    /**
     * Tag 48 is set by hand and is later passed to wrap() as the outer tag of the encoding.
     */
    public ContextSequence() {
        tagField = new CodecBase();
        lengthField = new CodecBase();
        valueField = new CodecBase();
        tag = 48;
    }

    public ContextSequence(CodecBase m) {
        tagField = new CodecBase();
        lengthField = new CodecBase();
        tag = 48;

        valueField = m;
    }

    @Override
    public void encode(DerWriter d) throws DecompressException {
        // The parts are encoded into a scratch writer first, so the wrapped content length is
        // known before anything reaches the caller's writer.
        DerWriter _d = new DerWriter();

        tagField.encode(_d);
        lengthField.encode(_d);
        valueField.encode(_d);
        _d.wrap(tag);

        d.write(_d.toByteArray());
    }

    @Override
    protected int decodeBody(byte[] data, int startPos) {
        // Decoding stops at the first invalid field and returns the position reached, so callers
        // must check each field's decoded flag rather than trust the returned position.
        int pos = startPos;
        pos = tagField.decode(data, pos);
        if (!tagField.decoded)
            return pos;

        pos = lengthField.decode(data, pos);
        if (!lengthField.decoded)
            return pos;

        pos = valueField.decode(data, pos);
        if (!valueField.decoded)
            return pos;

        return finishDecode(data, pos);
    }
}
