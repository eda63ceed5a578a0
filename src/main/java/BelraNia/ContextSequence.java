package BelraNia;

class ContextSequence extends Asn1Structure {

    TagComponent tagField;
    LengthComponent lengthField;
    ValueComponent valueField;

    /**
     * Tag 48 is set by hand and is later passed to wrap() as the outer tag of the encoding.
     */
    public ContextSequence() {
        tagField = new TagComponent();
        lengthField = new LengthComponent();
        valueField = new ValueComponent();
        tag = 48;
    }

    public ContextSequence(ComponentData m) {
        tagField = new TagComponent();
        lengthField = new LengthComponent();
        tag = 48;

        valueField = new ValueComponent(m);
    }

    @Override
    public void encode(DerWriter d) throws JsonException3 {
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
    protected int decode(byte[] data, int startPos) {
        // Decoding stops at the first invalid field and returns the position reached, so callers
        // must check each field's valid flag rather than trust the returned position.
        int pos = startPos;
        pos = tagField.parse(data, pos);
        if (!tagField.valid)
            return pos;

        pos = lengthField.parse(data, pos);
        if (!lengthField.valid)
            return pos;

        pos = valueField.parse(data, pos);
        if (!valueField.valid)
            return pos;

        return finish(data, pos);
    }
}
