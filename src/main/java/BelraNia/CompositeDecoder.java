/*
 * Codec whose own encoding wraps exactly one chained codec under a tag, 160 unless the constructor
 * is given another. Encoding writes the chained codec to a scratch buffer and wraps it with the
 * tag; decoding reads this codec's header, then lets the chained codec consume the body.
 */
package BelraNia;

class CompositeDecoder extends CodecBase {
    CodecBase chained = null;

    public CompositeDecoder() {
        this.tag = 160;
    }

    public CompositeDecoder(int size) {
        this.tag = size;
    }

    @Override
    public void encode(DerWriter dst) throws DecompressException {
        DerWriter buffer = new DerWriter();
        this.chained.encode(buffer);
        buffer.wrap(this.tag);
        dst.write(buffer.toByteArray());
    }

    @Override
    public int decode(byte[] src, int srcOffset) throws DecompressException {
        // Already complete, so the offset is returned without reading anything.
        if (this.decoded) {
            return srcOffset;
        }
        int compositeOffset = super.decode(src, srcOffset);
        if (this.chained == null) {
            this.chained = new CodecBase();
        }
        int chainedOffset = this.chained.decode(src, compositeOffset);
        // If the chained codec still needs bytes, its offset is returned and finishing waits for a
        // later call.
        return !this.chained.decoded ? chainedOffset : this.finishDecode(src, chainedOffset);
    }

    public int decodeWith(byte[] src, int srcOffset, CodecBase chainedDecoder) throws DecompressException {
        int compositeOffset = super.decode(src, srcOffset);
        if (this.chained == null) {
            // A chained codec kept from an earlier call stays; the supplied one is used only when
            // none exists yet.
            this.chained = chainedDecoder;
        }
        int chainedOffset = this.chained.decode(src, compositeOffset);
        return !this.chained.decoded ? chainedOffset : this.finishDecode(src, chainedOffset);
    }

    @Override
    protected int decodeBody(byte[] src, int srcOffset) {
        // Reads nothing because the body is consumed by the chained codec.
        return srcOffset;
    }
}
