/*
 * Decodes an ASN.1 EdDSA private key into curve, private key and public key fields, then passes
 * the password to applyPassword once those fields are set. Any exception while reading the outer
 * sequence header or version integer is reported as error 280 with an incorrect-password message.
 */
package BelraNia;

class EdDsaPrivateKeyDecoder extends EdDsaKeyBase {

    public EdDsaPrivateKeyDecoder(byte[] rawKey, String password) {
        Asn1Reader asn1 = new Asn1Reader(rawKey);

        try {
            asn1.readSequenceHeader();
            asn1.readInteger();
        }
        catch (Exception ex) {
            throw new DecompressException(280, "Error decoding key: password was incorrect.");
        }

        // Stays -1 when the algorithm OID is neither Ed25519 nor Ed448; decoding still continues.
        int curve = -1;

        byte[] privateKey = null;
        byte[] publicKey = null;

        byte[] rawValue = asn1.readElement();
        // Only a tag with bit 0x10 set leads into the algorithm and key fields. Any other tag
        // leaves privateKey null, which raises error 280 below.
        if ((asn1.lastTag() & 0x10) == 0x10) {
            String algId = (new Asn1Reader(rawValue)).readOid();

            // Ed25519
            if ("1.3.101.112".equals(algId)) {
                curve = 3;
            }
            // Ed448
            else if ("1.3.101.113".equals(algId)) {
                curve = 4;
            }

            rawValue = asn1.readElement();
            // The private key is the first element nested inside the second field, not the field's
            // own bytes.
            privateKey = (new Asn1Reader(rawValue)).readElement();

            while (asn1.isAtEnd() == false) {
                rawValue = asn1.readElement();
                // Bit 0x20 is tested before 0x81. A tag such as 0xA1 is therefore skipped even
                // though it also matches 0x81, while a tag of 0x81 becomes the public key.
                if ((asn1.lastTag() & 0x20) == 0x20) {
                    continue;
                }
                else if ((asn1.lastTag() & 0x81) == 0x81) {
                    publicKey = rawValue;
                    continue;
                }
            }
        }

        if (privateKey == null) {
            throw new DecompressException(280, "Unknown ASN.1 format for EdDSA key.");
        }

        this.curve = curve;
        this.publicKey = publicKey;
        this.privateKey = privateKey;

        this.label = "";

        applyPassword(password);
    }

}
