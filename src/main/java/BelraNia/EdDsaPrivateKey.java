/*
 * Parses an ASN.1 private key structure into the curve code, private key bytes and optional public
 * key stored by the base class, and only then applies the password. It reads an outer sequence
 * header and an integer, then an algorithm sequence whose OID picks the curve code, then a
 * container whose first element is the private key. Any later element whose tag has bits 0x81 set
 * but not 0x20 becomes the public key.
 */
package BelraNia;

class EdDsaPrivateKey extends EdDsaKeyBase {
  public EdDsaPrivateKey (byte[] asn1, String password) {
    int algorithm = -1;
    byte[] privKey = null;
    byte[] pubKey = null;

    Asn1Reader reader = new Asn1Reader(asn1);
    try {
      reader.readSequenceHeader(); // master seq tag
      // if the first elements can't be read then the password was incorrect
      reader.readInteger();

    }
    catch (Exception ex) {
      // Any failure while reading the outer header or the first integer is reported as a wrong
      // password, code 280, not as a format error.
      throw new DecompressException(280, "Error decoding key: password was incorrect.");    
    }
    byte[] alg = reader.readElement();
    if ( (reader.lastTag() & 0x10) == 0x10) {
      // parse algorithm OID seq
      Asn1Reader algReader = new Asn1Reader(alg);
      String algName = algReader.readOid();
      if ("1.3.101.112".equals(algName))
        algorithm = 3;
      else if ("1.3.101.113".equals(algName))
        algorithm = 4;


      byte[] container = reader.readElement();
      Asn1Reader containerReader = new Asn1Reader(container);
      // key is inside
      byte[] keyBytes = containerReader.readElement();
      privKey = keyBytes;

      while (! reader.isAtEnd()) {
        byte[] octets = reader.readElement();
        if ((reader.lastTag() & 0x20) == 0x20)
          continue;
        if ((reader.lastTag() & 0x81) == 0x81)
          pubKey = octets;
      }
    }
    // Also reached when the algorithm element's tag lacks bit 0x10, because the parsing branch is
    // then skipped.
    if (privKey == null)
      throw new DecompressException(280, "Unknown ASN.1 format for EdDSA key.");    
    curve = algorithm;
    publicKey = pubKey;
    privateKey = privKey;
    label = "";
    applyPassword(password);
  }
}
