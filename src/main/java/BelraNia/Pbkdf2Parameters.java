package BelraNia;

class Pbkdf2Parameters extends AsnNode
{
  	AlgorithmId hashAlgorithm = new AlgorithmId();
	MaskGenAlgorithm maskGenAlgorithm = new MaskGenAlgorithm();
	IntegerElement saltLength = new IntegerElement();
  	IntegerElement trailerField = new IntegerElement();

    public Pbkdf2Parameters()
    {
		// Defaults: hash algorithm OID 1.3.14.3.2.26 with parameters omitted, salt length 0x14
		// (20), and trailer field 1.
		hashAlgorithm.algorithm.value = "1.3.14.3.2.26";
  		hashAlgorithm.parameters.setIncluded(false);
  		saltLength.value = 0x14;
  		trailerField.value = 0x01;
		typeTag = 0x30;
    }

	/**
	 * The defaults are set first and then overridden by the given OIDs and salt length.
	 */
	public Pbkdf2Parameters(String hashOid, String maskHashOid, int saltBytes)
    {
		hashAlgorithm.algorithm.value = "1.3.14.3.2.26";
  		hashAlgorithm.parameters.setIncluded(false);
  		saltLength.value = 0x14;
  		trailerField.value = 0x01;
		typeTag = 0x30;
		hashAlgorithm.algorithm.value = hashOid;
  		maskGenAlgorithm.hashAlgorithm.algorithm.value = maskHashOid;
		// A negative salt length means: use the digest size of the hash algorithm
		if (saltBytes < 0)
      	{
	  		try
	  		{
	    		// For example, a 256-bit digest gives a salt length of 32 bytes.
	    		saltBytes = DigestInfo.bitLength(DigestFactory.forOid(OidParser.parse(hashOid))) / 8;
	  		}
	  		catch (SecurityError securityerror1)
	  		{
	    		throw new ExceptionFormatter(securityerror1);
	  		}
		}
        saltLength.value = saltBytes;
    }

    @Override
    protected int decode(byte[] data, int offset)
    {
        int i = offset;
		
		// Each field is optional and identified by its context tag 0xa0 to 0xa3, so absent fields
		// keep their defaults; the fields must appear in tag order.
		if (peekTag(data, i) == 0xa0)
		{
    		AsnNode astnzero = new AsnNode();
			astnzero.expectTag(0xa0);
    		i = astnzero.parse(data, i);
    		hashAlgorithm.decodeFrom(astnzero.body);
		}
		if (peekTag(data, i) == 0xa1)
		{
    		AsnNode astnzero1 = new AsnNode();
			astnzero1.expectTag(0xa1);
    		i = astnzero1.parse(data, i);
    		maskGenAlgorithm.decodeFrom(astnzero1.body);
		}
		if (peekTag(data, i) == 0xa2)
		{
    		AsnNode astnzero2 = new AsnNode();
			astnzero2.expectTag(0xa2);
    		i = astnzero2.parse(data, i);
    		saltLength.decodeFrom(astnzero2.body);
		}
		if (peekTag(data, i) == 0xa3)
		{
    		AsnNode astnzero3 = new AsnNode();
			astnzero3.expectTag(0xa3);
    		i = astnzero3.parse(data, i);
    		trailerField.decodeFrom(astnzero3.body);
		}
        // The node is marked decoded even when none of the tagged fields is present.
        decoded = true;
        return i;
    }

    @Override
    public void encode(AsnOutput out) throws ExceptionFormatter
    {
		// Encoding always writes all four tagged fields, including those still holding default
		// values.
		AsnOutput sequence = new AsnOutput();
        int j = this.typeTag;

		AsnOutput hashPart = new AsnOutput();
		hashAlgorithm.encode(hashPart);
		hashPart.wrap(0xa0);
		sequence.write(hashPart.toByteArray());
		AsnOutput maskPart = new AsnOutput();
		maskGenAlgorithm.encode(maskPart);
		maskPart.wrap(0xa1);
		sequence.write(maskPart.toByteArray());
		AsnOutput saltPart = new AsnOutput();
		saltLength.encode(saltPart);
		saltPart.wrap(0xa2);
		sequence.write(saltPart.toByteArray());
		AsnOutput trailerPart = new AsnOutput();
		trailerField.encode(trailerPart);
		trailerPart.wrap(0xa3);
		sequence.write(trailerPart.toByteArray());
		sequence.wrap(j);

		out.write(sequence.toByteArray());
    }
	
}
