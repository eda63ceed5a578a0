package BelraNia;

public class PbeKeyDerivation
{
    /**
     * Derives n bytes from the key with a {@link Sha256Wrapper} keystream over the salt.
     */
    public static byte[] transformCipherOne(byte[] digest, byte[] salt, int n)
            throws CryptoException {
        Sha256Wrapper sha = new Sha256Wrapper(digest);
        byte[] derivation = generateKeystream(sha, salt, n);
        return derivation;
    }

    /**
     * Derives n bytes from the key with a {@link Sha384Digest} keystream over the salt.
     */
    public static byte[] transformCipherTwo(byte[] digest, byte[] salt, int n)
            throws CryptoException {
        Sha384Digest sha = new Sha384Digest(digest);
        byte[] derivation = generateKeystream(sha, salt, n);
        return derivation;
    }

    /**
     * Splits the key into two halves, derives a keystream from each half and
     * combines both with XOR.
     */
    public static byte[] xorDualCipher(byte[] digest, byte[] salt, int n)
            throws CryptoException {
        int total = digest.length;

        // integer division: for an odd length the middle byte is not used
        int keyLen = (int) Math.ceil(total / 2);

        byte[] A32 = new byte[keyLen];
        byte[] B32 = new byte[keyLen];
        System.arraycopy(digest, 0, A32, 0, keyLen);
        System.arraycopy(digest, total - keyLen, B32, 0, keyLen);

        // generate both
        PrimaryKeyedDigest aCipher = new PrimaryKeyedDigest(A32);
        SecondaryKeyedDigest bCipher = new SecondaryKeyedDigest(B32);

        byte[] A = generateKeystream(aCipher, salt, n);
        byte[] B = generateKeystream(bCipher, salt, n);

        for (int i = 0; i < A.length; i++)
            A[i] = (byte) (A[i] ^ B[i]);

        return A;
    }

    /**
     * Derives n bytes: each round hashes a growing run of a counter letter, the
     * password and the salt with SHA1, then the password and that hash with MD5.
     */
    public static byte[] deriveKeyPbkdf1(byte[] password, byte[] salt, int n)
            throws CryptoException {
        MessageDigestEngine md5 = MessageDigestEngine.getInstance("MD5");
        MessageDigestEngine sha1 = MessageDigestEngine.getInstance("SHA1");

        byte C = (byte) 'A';

        byte[] out = new byte[n];
        byte[] starter = new byte[100];
        int spr = 1;

        int toBuild = out.length;
        int indx = 0;
        while (toBuild > 0) {
            for (int i = 0; i < spr; i++)
                starter[i] = C;

            sha1.reset();
            sha1.processBytes(starter, 0, spr, starter, 0);
            sha1.processBytes(password, 0, password.length, password, 0);
            sha1.update(salt, 0, salt.length);
            byte[] hash = sha1.digest();

            md5.reset();
            md5.processBytes(password, 0, password.length, password, 0);
            md5.update(hash, 0, hash.length);
            byte[] drv = md5.digest();

            System.arraycopy(drv, 0, out, indx, Math.min(drv.length, toBuild));
            toBuild -= drv.length;
            indx += drv.length;

            spr++;
            C++;
        }

        return out;
    }

    private static byte[] generateKeystream(KeyedDigest digest, byte[] salt, int n)
            throws CryptoException {
        byte[] bytes = new byte[n];
        byte[] prev = salt;

        int digLength = digest.getOutputBits() / 8;

        // layout: [chained hash | salt]
        byte[] keyPlusIV = new byte[digLength + salt.length];
        System.arraycopy(salt, 0, keyPlusIV, digLength, salt.length);

        int toBuild = n;
        int off = 0;

        while (toBuild > 0) {
            byte[] chained = digest.compute(prev).clone();
            System.arraycopy(chained, 0, keyPlusIV, 0, chained.length);

            byte[] plata = digest.compute(keyPlusIV).clone();

            int sz = plata.length;

            int toWr = Math.min(sz, toBuild);
            System.arraycopy(plata, 0, bytes, off, toWr);
            off += toWr;
            toBuild -= toWr;


            prev = chained;

        }
        return bytes;
    }
}
