/*
 * Encodes and decodes a DER SEQUENCE (tag 0x30) of four parts, each in its own context tag: a hash
 * algorithm identifier [0], a mask generation algorithm [1], a salt length [2] and a trailer field
 * [3]. Defaults are a fixed hash OID with absent parameters, salt length 20 and trailer 1.
 * Decoding reads each part only when its tag comes next in that order, and keeps the defaults for
 * any part it skips. Encoding always writes all four parts.
 */
package BelraNia;

class Pbkdf2Parameters extends CodecBase
{
  	AlgorithmIdentifierCoder hashAlgorithm = new AlgorithmIdentifierCoder();
	MaskGenAlgorithm maskGenAlgorithm = new MaskGenAlgorithm();
	AsnInteger saltLength = new AsnInteger();
  	AsnInteger trailerField = new AsnInteger();

    public Pbkdf2Parameters()
    {
		hashAlgorithm.algorithm.value = "1.3.14.3.2.26";
  		hashAlgorithm.parameters.setPresent(false);
  		// 0x14 is 20 salt bytes.
  		saltLength.value = 0x14;
  		trailerField.value = 0x01;
		tag = 0x30;
    }

	/**
	 * Starts from the same defaults as the no-argument constructor, then overrides both hash OIDs
	 * and the salt length.
	 */
	public Pbkdf2Parameters(String hashOid, String maskHashOid, int saltBytes)
    {
		hashAlgorithm.algorithm.value = "1.3.14.3.2.26";
  		hashAlgorithm.parameters.setPresent(false);
  		saltLength.value = 0x14;
  		trailerField.value = 0x01;
		tag = 0x30;
		hashAlgorithm.algorithm.value = hashOid;
  		maskGenAlgorithm.hashAlgorithm.algorithm.value = maskHashOid;
		// A negative salt length means: use the digest size of the hash algorithm
		if (saltBytes < 0)
      	{
	  		try
	  		{
	    		// Example: a hash with a 256-bit digest gives 256 / 8 = 32 salt bytes.
	    		saltBytes = HashAlgorithms.digestBits(HashAlgorithms.fromOid(hashOid)) / 8;
	  		}
	  		catch (DecompressException securityerror1)
	  		{
	    		// The lookup failure is rethrown wrapped in a new DecompressException.
	    		throw new DecompressException(securityerror1);
	  		}
		}
        saltLength.value = saltBytes;
    }

    @Override
    protected int decodeBody(byte[] data, int offset)
    {
        int i = offset;
		
		// Each part is tested by peeking at the next tag. Once a tag is out of order, the later
		// checks fail too and the returned offset stops before that part.
		if (peekTag(data, i) == 0xa0)
		{
    		CodecBase astnzero = new CodecBase();
			astnzero.setTag(0xa0);
    		// The context wrapper is decoded first, then the inner value is decoded from the
    		// wrapper's content bytes.
    		i = astnzero.decode(data, i);
    		hashAlgorithm.decode(astnzero.content);
		}
		if (peekTag(data, i) == 0xa1)
		{
    		CodecBase astnzero1 = new CodecBase();
			astnzero1.setTag(0xa1);
    		i = astnzero1.decode(data, i);
    		maskGenAlgorithm.decode(astnzero1.content);
		}
		if (peekTag(data, i) == 0xa2)
		{
    		CodecBase astnzero2 = new CodecBase();
			astnzero2.setTag(0xa2);
    		i = astnzero2.decode(data, i);
    		saltLength.decode(astnzero2.content);
		}
		if (peekTag(data, i) == 0xa3)
		{
    		CodecBase astnzero3 = new CodecBase();
			astnzero3.setTag(0xa3);
    		i = astnzero3.decode(data, i);
    		trailerField.decode(astnzero3.content);
		}
        // Set even when no part was present at all.
        decoded = true;
        return i;
    }

    @Override
    public void encode(DerWriter out) throws DecompressException
    {
		DerWriter sequence = new DerWriter();
        int j = this.tag;

		DerWriter hashPart = new DerWriter();
		hashAlgorithm.encode(hashPart);
		hashPart.wrap(0xa0);
		sequence.write(hashPart.toByteArray());
		DerWriter maskPart = new DerWriter();
		maskGenAlgorithm.encode(maskPart);
		maskPart.wrap(0xa1);
		sequence.write(maskPart.toByteArray());
		DerWriter saltPart = new DerWriter();
		saltLength.encode(saltPart);
		saltPart.wrap(0xa2);
		sequence.write(saltPart.toByteArray());
		DerWriter trailerPart = new DerWriter();
		trailerField.encode(trailerPart);
		trailerPart.wrap(0xa3);
		sequence.write(trailerPart.toByteArray());
		// The parts are built in a separate writer so that the outer tag's length covers all four
		// wrapped parts.
		sequence.wrap(j);

		out.write(sequence.toByteArray());
    }
	
}
