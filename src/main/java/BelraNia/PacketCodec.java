/*
 * Encodes and decodes a sequence with a fixed field order: header, version, serial, an element
 * tagged 160, identifier, parameters and an element tagged 161. encode gathers the present fields
 * in a nested writer, wraps them with tag 48 and appends the result to the caller's buffer.
 * decodeBody walks the same order and returns the current offset as soon as a field is not fully
 * decoded. It decides whether each optional element is present by peeking at its tag.
 */
package BelraNia;

/**
 * ASN.1 sequence with two optional context-tagged elements.
 */
class PacketCodec extends CodecBase {
    AsnInteger header = new AsnInteger();
    CodecBase version = new CodecBase();
    AlgorithmIdentifierCoder serial = new AlgorithmIdentifierCoder();
    CodecBase optionalA = new CodecBase();
    CodecBase identifier = new AlgorithmIdentifierCoder();
    CodecBase parameters = new CodecBase();
    CodecBase optionalB = new CodecBase();

    /**
     * Once set, a presence decision is not revisited by later decodeBody calls on the same
     * instance.
     */
    private boolean optionalAChecked = false;
    private boolean optionalBChecked = false;

    public PacketCodec() {
        this.tag = 48;
        // Both optional elements start absent, so encode leaves them out until setPresent(true) is
        // called.
        this.optionalA.setPresent(false);
        this.optionalB.setPresent(false);
        this.optionalA.tag = 160;
        this.optionalB.tag = 161;
    }

    @Override
    public void encode(final DerWriter buffer) throws DecompressException {
        final DerWriter writer = new DerWriter();
        this.header.encode(writer);
        this.version.encode(writer);
        this.serial.encode(writer);
        if (this.optionalA.isPresent()) {
            // The tag is set again just before writing, so changes to optionalA.tag do not reach
            // the output.
            this.optionalA.setTag(160);
            this.optionalA.encode(writer);
        }
        this.identifier.encode(writer);
        this.parameters.encode(writer);
        if (this.optionalB.isPresent()) {
            this.optionalB.setTag(161);
            this.optionalB.encode(writer);
        }
        writer.wrap(this.tag);
        buffer.write(writer.toByteArray());
    }

    @Override
    protected int decodeBody(final byte[] buffer, final int start) {
        int offset = this.header.decode(buffer, start);
        if (!this.header.decoded) {
            return offset;
        }
        offset = this.version.decode(buffer, offset);
        if (!this.version.decoded) {
            return offset;
        }
        offset = this.serial.decode(buffer, offset);
        if (!this.serial.decoded) {
            return offset;
        }
        if (!this.optionalAChecked) {
            // If the data ends right after serial, the method returns without deciding and leaves
            // optionalAChecked false.
            if (offset >= buffer.length) {
                return offset;
            }
            this.parseHeaderFlagOne(buffer, offset);
        }
        if (this.optionalA.isPresent()) {
            offset = this.optionalA.decode(buffer, offset);
            if (!this.optionalA.decoded) {
                return offset;
            }
        }
        offset = this.identifier.decode(buffer, offset);
        if (!this.identifier.decoded) {
            return offset;
        }
        offset = this.parameters.decode(buffer, offset);
        if (!this.parameters.decoded) {
            return offset;
        }
        // The second optional element is looked for only when bytes remain, and its decoded state
        // is not checked before finishing.
        if (offset < buffer.length) {
            if (!this.optionalBChecked) {
                this.parseHeaderFlagTwo(buffer, offset);
            }
            if (this.optionalB.isPresent()) {
                offset = this.optionalB.decode(buffer, offset);
            }
        }
        return this.finishDecode(buffer, offset);
    }

    protected void parseHeaderFlagOne(final byte[] buffer, final int start) {
        if (this.peekTag(buffer, start) == 160) {
            this.optionalA.setPresent(true);
        }
        else {
            this.optionalA.setPresent(false);
        }
        this.optionalAChecked = true;
    }

    protected void parseHeaderFlagTwo(final byte[] buffer, final int start) {
        // Any tag with both the 0x80 and 0x20 bits set counts as present. For example, 161 masks
        // to 0xA0 and is present, while 48 masks to 0x20 and is absent.
        if ((this.peekTag(buffer, start) & 0xA0) == 0xA0) {
            this.optionalB.setPresent(true);
        }
        else {
            this.optionalB.setPresent(false);
        }
        this.optionalBChecked = true;
    }
}
