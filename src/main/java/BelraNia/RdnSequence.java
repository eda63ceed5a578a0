/*
 * Encodes a list of SetOfAttributeValues elements as one unit wrapped in tag 0x30, the DER
 * SEQUENCE tag.
 */
package BelraNia;

class RdnSequence extends SequenceTypeBase {
	public RdnSequence() {
		tag = 0x30;
	}

	@Override
	public void encode(final DerWriter encoder) throws DecompressException {
		// A scratch writer lets the content be wrapped before the caller's encoder sees it, so a
		// wrongly typed element throws with nothing written.
		DerWriter idwriter = new DerWriter();

		for (int i = 0; i < elements.size(); i++) {
			if (!(elements.get(i) instanceof SetOfAttributeValues)) {
				throw new DecompressException(222, "Type validation error in RDNSequence.");
			}

			((SetOfAttributeValues) elements.get(i)).encode(idwriter);
		}

		idwriter.wrap(tag);
		encoder.write(idwriter.toByteArray());
	}

	@Override
	protected CodecBase createElement() {
		return new SetOfAttributeValues();
	}
}
