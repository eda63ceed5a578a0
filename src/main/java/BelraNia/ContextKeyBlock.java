/*
 * Holds four DER fields (an algorithm identifier, a MaskGenAlgorithm, a size and a count) and
 * reads or writes them as a SEQUENCE, with each field under an explicit context tag from [0] to
 * [3]. Decoding treats every tagged field as optional and keeps the constructor defaults for any
 * field that is absent. Encoding leaves out the first two fields when they carry the default OID,
 * but always writes size and count.
 */
package BelraNia;

class ContextKeyBlock extends CodecBase {
    AlgorithmIdentifierCoder algorithmId = new AlgorithmIdentifierCoder();
    MaskGenAlgorithm dataSection = new MaskGenAlgorithm();
    AsnInteger sizeField = new AsnInteger();
    AsnInteger countField = new AsnInteger();

    public ContextKeyBlock() {
        // defaults: SHA-1 algorithm OID, size 20, count 1, encoded as a SEQUENCE (48)
        this.algorithmId.algorithm.value = "1.3.14.3.2.26";
        this.algorithmId.parameters.setPresent(false);
        this.sizeField.value = 20;
        this.countField.value = 1;
        this.tag = 48;
    }

    /**
     * Starts from the same defaults as the no-argument constructor, then overrides both OIDs. A
     * negative keySize is replaced by the digest length in bytes of the hash named by algOid, so a
     * 256-bit digest gives 32.
     */
    public ContextKeyBlock(String algOid, String curveOid, int keySize) {
        this.algorithmId.algorithm.value = "1.3.14.3.2.26";
        this.algorithmId.parameters.setPresent(false);
        this.sizeField.value = 20;
        this.countField.value = 1;
        this.tag = 48;
        this.algorithmId.algorithm.value = algOid;
        this.dataSection.hashAlgorithm.algorithm.value = curveOid;
        if (keySize < 0) {
            keySize = HashAlgorithms.digestBits(HashAlgorithms.fromOid(algOid)) / 8;
        }
        this.sizeField.value = keySize;
    }

    @Override // BelraNia.CodecBase
    protected int decodeBody(byte[] data, int num) {
        // Fields are read only in the order [0] to [3], and each check looks at the tag at the
        // current offset. A field out of that order is therefore skipped, and num stays before it.
        // Each explicit wrapper is decoded first, and its content is then decoded into the field.
        if (peekTag(data, num) == 160) {
            CodecBase cb = new CodecBase();
            cb.setTag(160);
            num = cb.decode(data, num);
            this.algorithmId.decode(cb.content);
        }
        if (peekTag(data, num) == 161) {
            CodecBase cb2 = new CodecBase();
            cb2.setTag(161);
            num = cb2.decode(data, num);
            this.dataSection.decode(cb2.content);
        }
        if (peekTag(data, num) == 162) {
            CodecBase cb3 = new CodecBase();
            cb3.setTag(162);
            num = cb3.decode(data, num);
            this.sizeField.decode(cb3.content);
        }
        if (peekTag(data, num) == 163) {
            CodecBase cb4 = new CodecBase();
            cb4.setTag(163);
            num = cb4.decode(data, num);
            this.countField.decode(cb4.content);
        }
        // Returns the offset just past the last field that was read, for the caller to continue
        // from.
        this.decoded = true;
        return num;
    }

    @Override // BelraNia.CodecBase
    public void encode(DerWriter out) throws DecompressException {
        DerWriter sequence = new DerWriter();
        // An algorithm still equal to the default OID is omitted, so a decoder that finds no [0]
        // keeps the same default.
        if (this.algorithmId != null && !this.algorithmId.algorithm.value.equals("1.3.14.3.2.26")) {
            DerWriter algorithmPart = new DerWriter();
            this.algorithmId.encode(algorithmPart);
            algorithmPart.wrap(160);
            sequence.write(algorithmPart.toByteArray());
        }
        if (this.dataSection != null && this.dataSection.hashAlgorithm != null && !this.dataSection.hashAlgorithm.algorithm.value.equals("1.3.14.3.2.26")) {
            DerWriter dataPart = new DerWriter();
            this.dataSection.encode(dataPart);
            dataPart.wrap(161);
            sequence.write(dataPart.toByteArray());
        }
        // Size and count have no default check and are always written, even when they hold 20 and
        // 1.
        DerWriter sizePart = new DerWriter();
        this.sizeField.encode(sizePart);
        sizePart.wrap(162);
        sequence.write(sizePart.toByteArray());
        DerWriter countPart = new DerWriter();
        this.countField.encode(countPart);
        countPart.wrap(163);
        sequence.write(countPart.toByteArray());
        // The collected fields are wrapped in this block's tag, 48 unless changed, and appended to
        // out.
        sequence.wrap(this.tag);
        out.write(sequence.toByteArray());
    }
}
