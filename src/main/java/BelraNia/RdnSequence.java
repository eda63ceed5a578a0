package BelraNia;

class RdnSequence extends AsnSequence {
	public RdnSequence() {
		tag = 0x30;
	}

	@Override
	public void encode(final AsnWriter encoder) throws DecompressException {
		AsnWriter idwriter = new AsnWriter();

		for (int i = 0; i < items.size(); i++) {
			if (!(items.get(i) instanceof RelativeDistinguishedName)) {
				throw new DecompressException(222, "Type validation error in RDNSequence.");
			}

			((RelativeDistinguishedName) items.get(i)).encode(idwriter);
		}

		idwriter.finish(tag);
		encoder.write(idwriter.toByteArray());
	}

	@Override
	protected AsnItem newItem() {
		return new RelativeDistinguishedName();
	}
}
