package BelraNia;

/**
 * Algorithm identifier structure: an object identifier followed by
 * optional parameters, encoded as a SEQUENCE.
 */
class PssDecryptFilter
    extends CodecBase
{
	Asn1ObjectIdentifier		parser	= new Asn1ObjectIdentifier();

	public CodecBase			filter	= new CodecBase();

	private boolean		started = false;
	
	/**
	 * The parameters start out present; checkHeader clears that once the identifier is decoded and
	 * it finds no content left.
	 */
	public PssDecryptFilter() {
	    tag = 48; // SEQUENCE
	    filter.setRequired(false);
	    filter.setPresent(true);
	}

	/**
	 * Encode algorithm identifiers.
	 * 
	 * @param out
	 *            buffer to store encoded data
	 * @throws DecompressException
	 */
	@Override
	public void encode(DerWriter out)
		throws DecompressException
	{
	    DerWriter encoded = new DerWriter();
	    parser.encode(encoded);
	    if (filter.isPresent())
	        filter.encode(encoded);
	    // The identifier and parameters are encoded into a separate buffer first, so the SEQUENCE
	    // header can be written with their total length.
	    encoded.wrap(tag);
	    out.write(encoded.toByteArray());
	}

	@Override
	protected int decodeBody(byte[] input, int offset) {
	    offset = parser.decode(input, offset);
	    // With indefinite length, decoding stops here when fewer than two bytes remain after the
	    // identifier, so the end-of-content test in checkHeader never reads past the input.
	    if (parser.decoded && !(indefiniteLength && (offset + 1) >= input.length)) {
	        // started makes the presence check run once, even if decodeBody is re-entered for more
	        // input.
	        if (!started)
	            checkHeader(parser.headerLength + parser.length, input, offset);
	        if (filter.isPresent()) {
	            // For this identifier the generic parameter object is replaced by a
	            // Pbkdf2Parameters before decoding.
	            if (parser.value.equals("1.2.840.113549.1.1.10") && !(filter instanceof Pbkdf2Parameters))
	                filter = new Pbkdf2Parameters();
	            offset = filter.decode(input, offset);
	            // Returning without decodeEnd lets a later call resume decoding the parameters.
	            if (!filter.decoded)
	                return offset;
                filter.decode();
	        }
	        offset = finishDecode(input, offset);
	    }
	    return offset;
	}
	
    /**
     * Decides whether parameters follow the identifier: with indefinite length
     * two zero bytes end the content, otherwise the identifier must not fill
     * the whole content.
     */
    protected void checkHeader(int offset, byte[] data, int offset2) {
        // The first argument is the identifier's total size (header plus content) and the third is
        // the offset where parameters would start.
        if (indefiniteLength) {
            if (readByte(data, offset2) == 0
                    && readByte(data, offset2 + 1) == 0)
                filter.setPresent(false);
        }
        else if (offset >= length)
            filter.setPresent(false);
        started = true;
    }
}
