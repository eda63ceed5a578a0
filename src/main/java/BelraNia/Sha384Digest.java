package BelraNia;

public class Sha384Digest extends gpc {

    public Sha384Digest() throws gvc {
        // No initial message.
        this((byte[]) null);
    }

    public Sha384Digest(byte[] msg) throws gvc {
        // The hashing itself is done by gpc under the name "SHA384".
        super("SHA384", msg);
    }
}
