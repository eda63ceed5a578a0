package BelraNia;

/**
 * Parses and writes header, question and answer sections in that fixed order inside one tagged
 * element.
 */
class DnsMessageSections extends MessageElement {
    HeaderSection headerSection = new HeaderSection();
    QuestionSection questionSection = new QuestionSection();
    AnswerSection answerSection;

    public DnsMessageSections() {
        this.tag = 48;
        this.answerSection = new AnswerSection();
    }

    public DnsMessageSections(Zone zone) {
        this.tag = 48;
        this.answerSection = new AnswerSection(zone);
    }

    @Override
    public void writeTo(BerBuffer message) throws ExceptionFormatter {
        BerBuffer messageWire = new BerBuffer();
        this.headerSection.writeTo(messageWire);
        this.questionSection.writeTo(messageWire);
        this.answerSection.writeTo(messageWire);
        // The sections are wrapped in the tag 48 together after all three are written, so the
        // length covers all of them.
        messageWire.wrapInTag(this.tag);
        message.append(messageWire.toByteArray());
    }

    @Override
    protected int parseMessage(byte[] messageBytes, int startPos) {
        // Parsing stops at the first incomplete section and returns its position, so a later call
        // can resume once more bytes arrive.
        int currentPos = this.headerSection.parse(messageBytes, startPos);
        if (!this.headerSection.complete) {
            return currentPos;
        }
        int currentPos2 = this.questionSection.parse(messageBytes, currentPos);
        if (!this.questionSection.complete) {
            return currentPos2;
        }
        int currentPos3 = this.answerSection.parse(messageBytes, currentPos2);
        if (!this.answerSection.complete) {
            return currentPos3;
        }
        return parseRemaining(messageBytes, currentPos3);
    }
}
