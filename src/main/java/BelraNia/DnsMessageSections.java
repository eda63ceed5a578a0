/*
 * Encodes and decodes an element tagged 48 that holds three nested sections in a fixed order.
 * Encoding writes the sections into a scratch writer, wraps that with the tag and copies the bytes
 * to the outer writer. Decoding reads the sections in the same order.
 */
package BelraNia;

class DnsMessageSections extends CodecBase {
    CodecBase headerSection = new CodecBase();
    CodecBase questionSection = new CodecBase();
    CodecBase answerSection;

    public DnsMessageSections() {
        this.tag = 48;
        this.answerSection = new CodecBase();
    }

    /**
     * The given codec takes the place of the third section, so encoding and decoding of that part
     * go through it.
     */
    public DnsMessageSections(CodecBase zone) {
        this.tag = 48;
        this.answerSection = zone;
    }

    /**
     * Each section is encoded straight after the previous one. The tag wrap covers all three at
     * once, so wrapping must come after the last section is written.
     */
    @Override
    public void encode(DerWriter message) throws DecompressException {
        DerWriter messageWire = new DerWriter();
        this.headerSection.encode(messageWire);
        this.questionSection.encode(messageWire);
        this.answerSection.encode(messageWire);
        messageWire.wrap(this.tag);
        message.write(messageWire.toByteArray());
    }

    /**
     * Decoding stops at the first section whose decoded flag is still false and returns that
     * section's end position. finishDecode runs only after all three sections succeed.
     */
    @Override
    protected int decodeBody(byte[] messageBytes, int startPos) {
        int currentPos = this.headerSection.decode(messageBytes, startPos);
        if (!this.headerSection.decoded) {
            return currentPos;
        }
        int currentPos2 = this.questionSection.decode(messageBytes, currentPos);
        if (!this.questionSection.decoded) {
            return currentPos2;
        }
        int currentPos3 = this.answerSection.decode(messageBytes, currentPos2);
        if (!this.answerSection.decoded) {
            return currentPos3;
        }
        return finishDecode(messageBytes, currentPos3);
    }
}
