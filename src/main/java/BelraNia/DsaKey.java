/*
 * Holds a DSA key as five byte buffers (p, q, g, y and the private value x) and converts it to and
 * from text. Setters and constructors fill the buffers; getPemString and getXmlString move them
 * into a DsaParams, encode it in the form chosen by encodingFormat and cache the text in pemBuffer
 * or xmlBuffer. setPemString and setXmlString first check the text's header, then decode it
 * through one of two KeyInput kinds and load the result back. The boolean argument threaded
 * through these methods decides whether x is included.
 */
package BelraNia;

class DsaKey implements Cloneable {
    private PayloadBuilder p = new PayloadBuilder();
    private PayloadBuilder q = new PayloadBuilder();
    private PayloadBuilder g = new PayloadBuilder();
    private PayloadBuilder y = new PayloadBuilder();
    private PayloadBuilder x = new PayloadBuilder();
    /**
     * pemBuffer and xmlBuffer hold the text last produced by getPemString and getXmlString and are
     * cleared before each new encoding.
     */
    private PayloadBuilder pemBuffer = new PayloadBuilder();
    private PayloadBuilder xmlBuffer = new PayloadBuilder();
    // 0 writes the parameter encoding, 2 the key blob, any other value the key encoding.
    private int encodingFormat = 0;

    public DsaKey() {
        clear();
    }

    /**
     * Public-only form: x stays empty, so lacksPrivateKey reports true until x is set.
     */
    public DsaKey(byte[] byArray, byte[] byArray2, byte[] byArray3, byte[] byArray4) {
        this();
        this.p.setBytes(byArray);
        this.q.setBytes(byArray2);
        this.g.setBytes(byArray3);
        this.y.setBytes(byArray4);
    }

    public DsaKey(byte[] byArray, byte[] byArray2, byte[] byArray3, byte[] byArray4, byte[] byArray5) {
        this();
        this.p.setBytes(byArray);
        this.q.setBytes(byArray2);
        this.g.setBytes(byArray3);
        this.y.setBytes(byArray4);
        this.x.setBytes(byArray5);
    }

    public byte[] getG() {
        return this.getBytes(this.g);
    }

    public void setG(byte[] byArray) {
        // A null or empty array clears the buffer instead of storing zero bytes.
        this.setBuffer(this.g, byArray, 0, byArray == null ? 0 : byArray.length);
    }

    public byte[] getP() {
        return this.getBytes(this.p);
    }

    public void setP(byte[] byArray) {
        this.setBuffer(this.p, byArray, 0, byArray == null ? 0 : byArray.length);
    }

    public byte[] getQ() {
        return this.getBytes(this.q);
    }

    public void setQ(byte[] byArray) {
        this.setBuffer(this.q, byArray, 0, byArray == null ? 0 : byArray.length);
    }

    public byte[] getX() {
        return this.getBytes(this.x);
    }

    public void setX(byte[] byArray) {
        this.setBuffer(this.x, byArray, 0, byArray == null ? 0 : byArray.length);
    }

    public byte[] getY() {
        return this.getBytes(this.y);
    }

    public void setY(byte[] byArray) {
        this.setBuffer(this.y, byArray, 0, byArray == null ? 0 : byArray.length);
    }

    public int getEncodingFormat() {
        return this.encodingFormat;
    }

    public void setEncodingFormat(int n) {
        this.encodingFormat = n;
    }

    public String getPemString() {
        // An empty key yields an empty string rather than reaching the encoders.
        if (this.isEmpty()) {
            return "";
        }
        // exportTo appends to the buffer, so clearing first keeps the previous output from being
        // prefixed to this one.
        this.pemBuffer.clear();
        if (this.encodingFormat == 0) {
            // The false flag leaves x out of every form written here.
            this.exportTo(false, this.pemBuffer);
        } else if (this.encodingFormat == 2) {
            this.encodeKeyBlob(false, this.pemBuffer);
        } else {
            this.encodeKey(false, this.pemBuffer);
        }
        return this.pemBuffer.getText();
    }

    public void setPemString(String string) {
        if (string == null || string.length() <= 0) {
            return;
        }
        // Public mode also accepts private headers, since "-----BEGIN DSA" matches "-----BEGIN DSA
        // PRIVATE"; text without an accepted header throws.
        this.validateKeyFormat(string, false);
        if (KeyFormatUtil.hasAlternateEncoding(string)) {
            this.importKey(string, false);
        } else {
            this.loadFromString(string, false);
        }
    }

    public String getXmlString() {
        // A key with no private value has nothing for this form, so an empty string is returned.
        if (this.lacksPrivateKey()) {
            return "";
        }
        this.xmlBuffer.clear();
        if (this.encodingFormat == 0) {
            this.exportTo(true, this.xmlBuffer);
        } else if (this.encodingFormat == 2) {
            this.encodeKeyBlob(true, this.xmlBuffer);
        } else {
            this.encodeKey(true, this.xmlBuffer);
        }
        return this.xmlBuffer.getText();
    }

    public void setXmlString(String string) {
        if (string == null || string.length() <= 0) {
            return;
        }
        this.validateKeyFormat(string, true);
        if (KeyFormatUtil.hasAlternateEncoding(string)) {
            this.importKey(string, true);
        } else {
            this.loadFromString(string, true);
        }
    }

    public void loadParams(DsaParams dsaParams) {
        this.loadParamsFlag(dsaParams, true);
    }

    /**
     * x is set only when the flag is true and otherwise keeps its previous contents; all five
     * buffers are normalized afterwards, including an untouched x.
     */
    public void loadParamsFlag(DsaParams dsaParams, boolean bl) {
        this.setP(dsaParams.p);
        this.setQ(dsaParams.q);
        this.setG(dsaParams.g);
        this.setY(dsaParams.y);
        if (bl) {
            this.setX(dsaParams.x);
        }
        KeyFormatUtil.normalize(this.p);
        KeyFormatUtil.normalize(this.q);
        KeyFormatUtil.normalize(this.g);
        KeyFormatUtil.normalize(this.y);
        KeyFormatUtil.normalize(this.x);
    }

    public void storeParams(DsaParams dsaParams) {
        this.storeParamsFlag(dsaParams, true);
    }

    public void storeParamsFlag(DsaParams dsaParams, boolean bl) {
        // Empty buffers are skipped, so fields already present in dsaParams are left as they were
        // rather than overwritten with empty arrays.
        if (this.p.length() > 0) {
            dsaParams.p = this.getP();
        }
        if (this.q.length() > 0) {
            dsaParams.q = this.getQ();
        }
        if (this.g.length() > 0) {
            dsaParams.g = this.getG();
        }
        if (this.y.length() > 0) {
            dsaParams.y = this.getY();
        }
        if (bl && this.x.length() > 0) {
            dsaParams.x = this.getX();
        }
        // Validation runs after all fields are filled, so it sees the complete parameter set.
        DsaCodec.validate(dsaParams);
    }

    public void clear() {
        this.p.clear();
        this.q.clear();
        this.g.clear();
        this.y.clear();
        this.x.clear();
        this.pemBuffer.clear();
        this.xmlBuffer.clear();
    }

    public boolean isEmpty() {
        // A key counts as empty only when all five buffers are empty; a lone x makes it non-empty.
        if (this.p.length() <= 0 && this.q.length() <= 0 && this.g.length() <= 0 && this.y.length() <= 0 && this.x.length() <= 0) {
            return true;
        }
        return false;
    }

    public boolean lacksPrivateKey() {
        if (!this.isEmpty() && this.x.length() > 0) {
            return false;
        }
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the field references, so each buffer is replaced with its copy()
        // to give the clone its own objects.
        DsaKey dsaKey = (DsaKey) super.clone();
        dsaKey.p = this.p.copy();
        dsaKey.q = this.q.copy();
        dsaKey.g = this.g.copy();
        dsaKey.y = this.y.copy();
        dsaKey.x = this.x.copy();
        dsaKey.pemBuffer = this.pemBuffer.copy();
        dsaKey.xmlBuffer = this.xmlBuffer.copy();
        return dsaKey;
    }

    private byte[] getBytes(PayloadBuilder keyBuffer) {
        return keyBuffer.getBytes();
    }

    private void setBuffer(PayloadBuilder keyBuffer, byte[] byArray, int n, int n2) {
        // A null array or non-positive count clears the buffer; for example setG(null) passes
        // count 0 and lands here.
        if (byArray == null || n2 <= 0) {
            keyBuffer.clear();
            return;
        }
        // With offset 0 and count byArray.length, as every setter passes, the sum equals the
        // length and this check passes.
        if (n + n2 > byArray.length) {
            throw new DecompressException(105, "DSA key parameters incorrect.");
        }
        keyBuffer.setBytes(ByteUtils.copyRange(byArray, n, n2));
    }

    private void exportTo(boolean bl, PayloadBuilder keyBuffer) {
        DsaParams dsaParams = new DsaParams();
        this.storeParamsFlag(dsaParams, bl);
        DsaKey.writeParams(dsaParams, keyBuffer);
    }

    private void loadFromString(String string, boolean bl) {
        PayloadBuilder keyBuffer = new PayloadBuilder();
        keyBuffer.set(string);
        // Parsing runs only for non-empty text.
        if (keyBuffer.length() > 0) {
            DsaParams dsaParams = DsaKey.parseParams(string);
            this.loadParamsFlag(dsaParams, bl);
        }
    }

    public void encodeKey(boolean bl, PayloadBuilder keyBuffer) {
        // Unlike exportTo and encodeKeyBlob, this form refuses an empty key with error 102.
        if (this.isEmpty()) {
            throw new DecompressException(102, "No Key specified.");
        }
        DsaParams dsaParams = new DsaParams();
        this.storeParamsFlag(dsaParams, bl);
        byte[] byArray = DsaCodec.encodeKey(dsaParams, bl);
        keyBuffer.setBytes(byArray);
    }

    public void importKey(String string, boolean bl) {
        // setPemString and setXmlString route text here when hasAlternateEncoding is true;
        // otherwise they use parseParams, which builds a KeyInput of a different kind.
        KeyInput keyInput = new KeyInput(17, string, "", "*");
        DsaParams dsaParams = (DsaParams) DsaCodec.decode(keyInput);
        this.loadParamsFlag(dsaParams, bl);
    }

    public void encodeKeyBlob(boolean bl, PayloadBuilder keyBuffer) {
        DsaParams dsaParams = new DsaParams();
        this.storeParamsFlag(dsaParams, bl);
        byte[] byArray = DsaCodec.encodeBlob(dsaParams);
        keyBuffer.setBytes(byArray);
    }

    private void validateKeyFormat(String string, boolean bl) {
        boolean bl2 = false;
        PayloadBuilder keyBuffer = new PayloadBuilder();
        keyBuffer.set(string);
        // Leading and trailing whitespace is trimmed so headers still match when the text is
        // padded.
        keyBuffer.trim();
        if (bl) {
            String string2 = "-----BEGIN DSA PRIVATE";
            String string3 = "-----BEGIN PRIVATE";
            String string4 = "<DSAKeyValue>";
            // In private mode an XML key must also contain an X element after its start, checked
            // in either case of the tag name.
            bl2 = keyBuffer.startsWith(string2) || keyBuffer.startsWith(string3);
            if (!bl2 && keyBuffer.startsWith(string4)) {
                bl2 = keyBuffer.indexOf("<X>") > 0 || keyBuffer.indexOf("<x>") > 0;
            }
        } else {
            // Public mode accepts any of these headers or the XML root without checking the
            // contents.
            bl2 = keyBuffer.startsWith("-----BEGIN DSA") || keyBuffer.startsWith("-----BEGIN PUBLIC") || keyBuffer.startsWith("<DSAKeyValue>");
        }
        if (!bl2) {
            throw new DecompressException(122, "The specified key is invalid.");
        }
    }

    public static void writeParams(DsaParams dsaParams, PayloadBuilder keyBuffer) {
        // The encoded bytes are appended, not assigned, so callers clear the buffer first.
        byte[] byArray = DsaCodec.encodeParams(dsaParams);
        keyBuffer.append(byArray);
    }

    public static DsaParams parseParams(String string) {
        KeyInput keyInput = new KeyInput(7, string, "", "*");
        return (DsaParams)DsaCodec.decode(keyInput);
    }
}
