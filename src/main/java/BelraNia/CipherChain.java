/*
 * Encodes and decodes a tagged structure made of nine fixed stages followed by an optional gate
 * element. The encoder writes every stage into a scratch DerWriter and then wraps the result under
 * tag 48. Decoding reads the stages in order and stops at the first one that fails to decode. The
 * first complete decode also decides whether the gate is present, and encoding then follows that
 * choice.
 */
package BelraNia;

class CipherChain extends CodecBase {
    AsnInteger stageOne = new AsnInteger();
    CodecBase stageTwo = new CodecBase();
    CodecBase stageThree = new CodecBase();
    CodecBase stageFour = new CodecBase();
    CodecBase stageFive = new CodecBase();
    CodecBase stageSix = new CodecBase();
    CodecBase stageSeven = new CodecBase();
    CodecBase stageEight = new CodecBase();
    CodecBase stageNine = new CodecBase();
    OtherPrimeInfosSequence gate = new OtherPrimeInfosSequence();
    /**
     * Set by checkFirstByte, so only the first decode that has bytes after the ninth stage probes
     * for the gate. Later decodes reuse the gate flag chosen then.
     */
    private boolean initialized = false;

    public CipherChain() {
        this.tag = 48;
    }

    @Override
    public void encode(DerWriter output) throws DecompressException {
        // Children are collected here first, so wrap can put the tag in front of their combined
        // bytes.
        DerWriter buf = new DerWriter();
        stageOne.encode(buf);
        stageTwo.encode(buf);
        stageThree.encode(buf);
        stageFour.encode(buf);
        stageFive.encode(buf);
        stageSix.encode(buf);
        stageSeven.encode(buf);
        stageEight.encode(buf);
        stageNine.encode(buf);
        // The gate is written only when enabled, so a chain decoded without it
        // re-encodes without it.
        if (gate.isPresent()) {
            gate.encode(buf);
        }
        buf.wrap(this.tag);
        output.write(buf.toByteArray());
    }

    /**
     * Each stage starts at the position where the previous one ended. After a failed stage, the
     * position reached so far is returned at once, and the stages after it and finishDecode do not
     * run.
     */
    @Override protected int decodeBody(byte[] data, int offset) {
        int pos = stageOne.decode(data, offset);
        if (!stageOne.decoded) return pos;
        pos = stageTwo.decode(data, pos);
        if (!stageTwo.decoded) return pos;
        pos = stageThree.decode(data, pos);
        if (!stageThree.decoded) return pos;
        pos = stageFour.decode(data, pos);
        if (!stageFour.decoded) return pos;
        pos = stageFive.decode(data, pos);
        if (!stageFive.decoded) return pos;
        pos = stageSix.decode(data, pos);
        if (!stageSix.decoded) return pos;
        pos = stageSeven.decode(data, pos);
        if (!stageSeven.decoded) return pos;
        pos = stageEight.decode(data, pos);
        if (!stageEight.decoded) return pos;
        pos = stageNine.decode(data, pos);
        if (!stageNine.decoded) return pos;
        if (!this.initialized) {
            // With no bytes left there is nothing to probe. initialized stays false, so a later
            // decode will probe again.
            if (pos >= data.length) {
                return finishDecode(data, pos);
            }

            checkFirstByte(data, pos);
        }

        if (gate.isPresent()) {
            pos = gate.decode(data, pos);
        }
        return finishDecode(data, pos);

    }

    private void checkFirstByte(byte[] data, int pos) {
        // The character '0' has the value 48, the same tag this chain sets in its constructor.
        if (peekTag(data, pos) == '0') {
            gate.setPresent(true);
        }
        initialized = true;
    }
}
