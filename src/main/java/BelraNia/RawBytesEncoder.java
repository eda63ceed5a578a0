/*
 * Writes its content through DerWriter.writeElement as one element under tag 3. The content can be
 * set at construction or left to the base class.
 */
package BelraNia;

class RawBytesEncoder extends CodecBase {
    public RawBytesEncoder() {
        this.tag = 3;
    }

    public RawBytesEncoder(byte[] data) {
        this.tag = 3;
        this.content = data;
    }

    @Override
    public void encode(DerWriter output) throws DecompressException {
        output.writeElement(this.content, this.tag);
    }
}
