/*
 * Builds Java DSA key objects from the raw domain parameters p, q and g and the public and private
 * values. initKeys must be called after the fields are filled. It checks the fields, derives the
 * public value when only the private one is set, and asks a KeyFactory for the given provider for
 * the keys. Missing data and any key-factory error are reported as DecompressException code 280.
 */
package BelraNia;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

class DsaKeyHolder extends AsymmetricKeyHolder {
    public BigInteger privateValue = null;
    public BigInteger prime = null;
    public BigInteger subprime = null;
    public BigInteger generator = null;
    public BigInteger publicValue = null;

    public DsaKeyHolder() {
        this.keyType = 2;
    }

    /**
     * Requires p, q and g, plus at least one of the public or private values.
     */
    public void initKeys(String provider) {
        if (this.prime == null || this.subprime == null || this.generator == null) {
            throw new DecompressException(280, "DSA key data is missing one or more parameters.");
        }
        if (this.publicValue == null && this.privateValue == null) {
            throw new DecompressException(280, "DSA key data contained no public or private values.");
        }
        // derive the public value y = g^x mod p when only the private value is known
        if (this.publicValue == null) {
            this.publicValue = this.generator.modPow(this.privateValue, this.prime);
        }
        // Any exception from the factory, such as an inconsistent spec, becomes the generic
        // validation error without keeping the original cause.
        try {
            KeyFactory keyFactory = getKeyFactory("DSA", provider);
            if (this.publicValue != null) {
                this.publicKey = keyFactory.generatePublic(new DSAPublicKeySpec(this.publicValue, this.prime, this.subprime, this.generator));
            }
            if (this.privateValue != null) {
                this.privateKey = keyFactory.generatePrivate(new DSAPrivateKeySpec(this.privateValue, this.prime, this.subprime, this.generator));
            }
        } catch (Exception ex) {
            throw new DecompressException(280, "Could not validate DSA key data.");
        }
    }

    @Override // BelraNia.AsymmetricKeyHolder
    public int getKeySize() {
        // Key size is the bit length of p, e.g. 2048 for a 2048-bit prime, or 0 before prime is
        // set.
        return this.prime != null ? this.prime.bitLength() : 0;
    }
}
