package BelraNia;

/**
 * Encodes nine mandatory stages and an optional gate inside one element tagged 48; decoding stops
 * early at the first stage that is absent.
 */
class CipherChain extends CodecBase {
    HeaderElement stageOne = new HeaderElement();
    ValueElement stageTwo = new ValueElement();
    ValueElement stageThree = new ValueElement();
    ValueElement stageFour = new ValueElement();
    ValueElement stageFive = new ValueElement();
    ValueElement stageSix = new ValueElement();
    ValueElement stageSeven = new ValueElement();
    ValueElement stageEight = new ValueElement();
    ValueElement stageNine = new ValueElement();
    OptionalElement gate = new OptionalElement();
    private boolean initialized = false;

    public CipherChain() {
        this.tag = 48;
    }

    @Override
    public void encode(EncodeBuffer output) throws DecompressException {
        // Children are written to a scratch buffer first so the outer tag can wrap their combined
        // length.
        EncodeBuffer buf = new EncodeBuffer();
        stageOne.encode(buf);
        stageTwo.encode(buf);
        stageThree.encode(buf);
        stageFour.encode(buf);
        stageFive.encode(buf);
        stageSix.encode(buf);
        stageSeven.encode(buf);
        stageEight.encode(buf);
        stageNine.encode(buf);
        // The gate is written with tag 160 only when enabled, so a chain decoded without it
        // re-encodes without it.
        if (gate.isEnabled()) {
            gate.setTag(160);
            gate.encode(buf);
        }
        buf.wrapTag(this.tag);
        output.write(buf.toByteArray());
    }

    @Override protected int decodeBody(byte[] data, int offset) {
        int pos = stageOne.decode(data, offset);
        if (!stageOne.present) return pos;
        pos = stageTwo.decode(data, pos);
        if (!stageTwo.present) return pos;
        pos = stageThree.decode(data, pos);
        if (!stageThree.present) return pos;
        pos = stageFour.decode(data, pos);
        if (!stageFour.present) return pos;
        pos = stageFive.decode(data, pos);
        if (!stageFive.present) return pos;
        pos = stageSix.decode(data, pos);
        if (!stageSix.present) return pos;
        pos = stageSeven.decode(data, pos);
        if (!stageSeven.present) return pos;
        pos = stageEight.decode(data, pos);
        if (!stageEight.present) return pos;
        pos = stageNine.decode(data, pos);
        if (!stageNine.present) return pos;
        // The gate check runs once per instance; later decodes reuse the decision made on the
        // first one.
        if (!this.initialized) {
            // With no bytes left after stage nine there is no gate to detect, so decoding ends
            // here and the instance stays uninitialized.
            if (pos >= data.length) {
                return endDecode(data, pos);
            }

            checkFirstByte(data, pos);
        }

        if (gate.isEnabled()) {
            pos = gate.decode(data, pos);
        }
        return endDecode(data, pos);

    }

    /**
     * Turns the gate on when the next byte's tag reads as '0', and marks the check done either
     * way.
     */
    private void checkFirstByte(byte[] data, int pos) {
        if (peekTag(data, pos) == '0') {
            gate.setEnabled(true);
        }
        initialized = true;
    }
}
