/*
 * Implements ElGamal public-key encryption over a prime field. generateKeys builds a prime p where
 * a large prime divides p - 1, a subgroup generator g, a secret x and the public value y = g^x mod
 * p. Messages are padded to the byte length of p with a 0x00 0x02 prefix and nonzero random
 * filler. They are then encrypted as the pair (g^k, m*y^k) mod p, and decryption reverses this and
 * strips the padding. Keys are created lazily the first time parameters are requested, and they
 * can be imported or exported as unsigned byte arrays.
 */
package BelraNia;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Asymmetric cipher based on the ElGamal algorithm.
 */
public class ElGamalCipher extends AsymmetricCipher {
    /**
     * p, g, y and x hold the prime modulus, the subgroup generator, the public value g^x mod p and
     * the private exponent. A null g means no keys exist, and key export, encryption and
     * decryption all check it.
     */
    private BigInteger p = null;
    private BigInteger g = null;
    private BigInteger y = null;
    private BigInteger x = null;
    /**
     * When true, setKeyParameters checks the imported prime's bit length against stages.
     */
    private boolean verifyKeys = false;

    public ElGamalCipher() {
        this(false);
    }

    public ElGamalCipher(boolean verifyKeys) {
        this.verifyKeys = verifyKeys;
        // stages is built from SizeRange(512, 4096, 64). index is the prime size in bits that
        // generateKeys uses; it starts at 1024.
        stages = new SizeRange[]{new SizeRange(512, 4096, 64)};
        index = 1024;
    }

    @Override
    public byte[] decrypt(byte[][] rgb) throws CryptoException {
        return decryptRaw(rgb);
    }

    @Override
    public byte[][] encrypt(byte[] rgb) throws CryptoException {
        return encryptRaw(rgb);
    }

    @Override
    public ElGamalParameters getKeyParameters(boolean includePrivate) throws CryptoException {
        if (g == null) {
            // This path generates keys with a full subgroup order of index - 1 bits. The
            // two-argument overload generates them with the shorter order from exponentBits.
            generateKeys(true);
        }
        ElGamalParameters param = new ElGamalParameters();
        param.p = CryptoUtils.toUnsignedBytes(p);
        param.g = CryptoUtils.toUnsignedBytes(g);
        param.y = CryptoUtils.toUnsignedBytes(y);
        if (includePrivate) {
            // The private exponent is exported only on request.
            param.x = CryptoUtils.toUnsignedBytes(x);
        }
        return param;
    }

    public ElGamalParameters getKeyParameters(boolean includePrivate,
                                              boolean onlyIfKeysExist) throws CryptoException {
        // Without a g value no keys exist yet; generate them here with a
        // shorter exponent unless asked to only return existing keys.
        if ((g == null) && !onlyIfKeysExist) {
            generateKeys(false);
        }
        return getKeyParameters(includePrivate);
    }

    @Override
    public void setKeyParameters(ElGamalParameters param) throws CryptoException {
        BigInteger qq = null;
        // A missing p, g or y is rejected, and so is a p whose intValue, its low 32 bits, is zero.
        if ((param.p == null)
                || ((qq = new BigInteger(1, param.p)).intValue() == 0)
                || (param.g == null)
                || (param.y == null)) {
            throw new CryptoException("Specified ElGamal parameters are invalid.");
        }
        if (verifyKeys && !CryptoUtils.isLegalKeySize(stages, qq.bitLength())) {
            CryptoUtils.reportIllegalKeySize(stages);
        }
        // index follows the imported prime, so later key generation and the encryption exponent
        // size use its bit length.
        index = qq.bitLength();
        p = qq;
        g = new BigInteger(1, param.g);
        if (param.y != null) {
            y = new BigInteger(1, param.y);
        }
        if (param.x != null) {
            // x is optional. Without it decryptRaw refuses with a missing private key error, while
            // encryption still works.
            x = new BigInteger(1, param.x);
        }
    }

    /**
     * Expects the pair produced by encryptRaw, gamma first and delta second.
     */
    private byte[] decryptRaw(byte[][] rgb) throws CryptoException {
        if (rgb == null) {
            throw new NullPointerException("rgb");
        }
        if (rgb.length != 2) {
            throw new CryptoException("Invlid ElGamal data.");
        }
        if (g == null) {
            throw new CryptoException("ElGamal parameters not set.");
        }
        if (x == null) {
            throw new CryptoException("Cannot decrypt without a private key.");
        }
        // mlen is p's length in bytes, rounded up: a 1024-bit p gives (1024 + 7) / 8 = 128.
        int mlen = (p.bitLength() + 7) / 8;
        BigInteger gamma = new BigInteger(1, rgb[0]);
        BigInteger delta = new BigInteger(1, rgb[1]);
        // By Fermat's little theorem, gamma^(p-1-x) equals gamma^-x mod p. Multiplying by delta =
        // m*y^k therefore cancels y^k = gamma^x and leaves the padded message.
        BigInteger m = gamma.modPow(p.subtract(BigInteger.ONE).subtract(x), p);
        m = m.multiply(delta).mod(p);
        // toByteArray gives the minimal form, so the leading 0x00 of the padding vanishes and
        // rg[0] holds the 0x02 marker when the key matches.
        byte[] rg = m.toByteArray();
        if (rg.length > mlen) {
            throw new CryptoException("Invalid cipher text length.");
        } else if (rg[0] > 2) {
            throw new CryptoException(
                    "Invalid cipher text. The data may not have been encrypted with the public key corresponding to the specified private key data.");
        }
        // Scans from index 1 for the first zero byte, which is the delimiter after the random
        // filler.
        int i = 1;
        while ((i < rg.length) && (rg[i] != 0)) {
            i++;
        }
        // i - 1 filler bytes precede the delimiter, so i < 9 means fewer than eight.
        if (i < 9) {
            throw new CryptoException("Inadequate amount of padding in encrypted message.");
        } else if (i == rg.length) {
            throw new CryptoException("No delimiter between padding and encrypted data found.");
        }
        // Everything after the delimiter is the message. For example, with rg.length 127 and the
        // zero at i = 110, 16 bytes are returned.
        byte[] rgbRet = new byte[rg.length - i - 1];
        System.arraycopy(rg, i + 1, rgbRet, 0, rgbRet.length);
        return rgbRet;
    }

    /**
     * Pads rgb into a block as long as p, then encrypts that block under y with a random exponent.
     */
    public byte[][] encryptRaw(byte[] rgb) throws CryptoException {
        if (rgb == null) {
            throw new NullPointerException("rgb");
        } else if (g == null) {
            throw new CryptoException("ElGamal parameters not set.");
        }
        int mlen = (p.bitLength() + 7) / 8;
        // Eleven bytes are reserved: the 0x00 0x02 prefix, at least eight filler bytes and the
        // zero delimiter. A 128-byte p therefore allows messages of up to 117 bytes.
        if (rgb.length > (mlen - 11)) {
            throw new CryptoException("Message too long.");
        }
        // rg[0] stays zero, so m < 2^(8*(mlen-1)), which is at most p.
        byte[] rg = new byte[mlen];
        rg[1] = 2;
        CryptoUtils.fillRandom(rg, 2, (mlen - rgb.length) - 3);
        // Zero filler bytes become 1, so the first zero after the marker is the delimiter at mlen
        // - rgb.length - 1, just past this loop's range.
        for (int i = 2; i < ((mlen - rgb.length) - 1); i++) {
            if (rg[i] == 0) {
                rg[i] = 0x01;
            }
        }
        // The message is right-aligned and fills the last rgb.length bytes.
        System.arraycopy(rgb, 0, rg, mlen - rgb.length, rgb.length);

        BigInteger m = new BigInteger(1, rg);
        // A fresh random k on every call makes repeated encryptions of the same message differ.
        BigInteger k = new BigInteger(1, CryptoUtils.randomBytes(index - 1));
        if (k.compareTo(p.subtract(BigInteger.ONE)) > 0) {
            k = new BigInteger(1, CryptoUtils.randomBytes(index - 1));
        }
        byte[][] ret = new byte[2][];
        // ret[0] is gamma = g^k mod p and ret[1] is delta = m*y^k mod p, the order decryptRaw
        // reads them in.
        ret[0] = g.modPow(k, p).toByteArray();

        ret[1] = m.multiply(y.modPow(k, p)).mod(p).toByteArray();
        return ret;
    }

    /**
     * With g null again, encryption and decryption throw until new keys are set, and
     * getKeyParameters generates fresh ones.
     */
    public void clearKeys() {
        p = null;
        g = null;
        y = null;
        x = null;
    }

    /**
     * Builds p, g, x and y for a prime of index bits; fullOrder picks the bit size of the prime
     * subgroup order.
     */
    private void generateKeys(boolean fullOrder) throws CryptoException {
        int k = 0;
        BigInteger power = null;
        BigInteger ord = null;
        BigInteger orderPower = null;
        Random rand = new SecureRandom();

        // A full order is one bit shorter than the prime; otherwise a shorter
        // exponent size is taken from the prime size.
        k = index - 1;
        if (!fullOrder)
            k = this.exponentBits(index);
        // p is built as 2*ord*m + 1 so that the prime ord divides p-1.
        do {
            // Example: index 1024 with full order gives k = 1023. The cofactor then has 0 bits and
            // or(ONE) makes it 1, leaving p = 2*ord + 1. With k = 165 the cofactor is a random odd
            // value of up to 858 bits.
            ord = new BigInteger(k, 100, rand);
            p = ord.multiply(new BigInteger(index - k - 1, rand).or(BigInteger.ONE))
                    .shiftLeft(1).add(BigInteger.ONE);
        } while (p.bitLength() != index || !p.isProbablePrime(100));
        while (true) {
            // Find a generator of the subgroup of order ord
            power = new BigInteger(index / 2, rand);
            // Raising a random value to (p - 1) / ord lands in the subgroup whose order divides
            // the prime ord, so any result other than 1 generates that subgroup.
            g = power.modPow(p.subtract(BigInteger.ONE).divide(ord), p);
            orderPower = g.modPow(ord, p);

            // A generator is accepted once it is not 1 and its order divides ord.
            if (g.compareTo(BigInteger.ONE) > 0 && orderPower.equals(BigInteger.ONE))
                break;
        }
        // Generate a secret exponent
        while (true) {
            // x is drawn with index bits and redrawn until it is below p - 1.
            x = new BigInteger(index, rand);
            if (x.compareTo(p.subtract(BigInteger.ONE)) < 0)
                break;
        }
        y = g.modPow(x, p);
    }

    /**
     * Maps a prime size to a subgroup order size from a table that grows with primeBits; for
     * example, 1024 gives 165. Above 5120 bits it returns primeBits / 8 + 200, so 6144 gives 968.
     */
    private int exponentBits(int primeBits) {
        if (primeBits <= 512)
            return 119;
        if (primeBits <= 768)
            return 145;
        if (primeBits <= 1024)
            return 165;
        if (primeBits <= 1280)
            return 183;
        if (primeBits <= 1536)
            return 198;
        if (primeBits <= 1792)
            return 212;
        if (primeBits <= 2048)
            return 225;
        if (primeBits <= 2304)
            return 237;
        if (primeBits <= 2560)
            return 249;
        if (primeBits <= 2816)
            return 249;
        if (primeBits <= 3072)
            return 259;
        if (primeBits <= 3328)
            return 269;
        if (primeBits <= 3584)
            return 279;
        if (primeBits <= 3840)
            return 288;
        if (primeBits <= 4096)
            return 296;
        if (primeBits <= 4352)
            return 305;
        if (primeBits <= 4608)
            return 313;
        if (primeBits <= 4864)
            return 320;
        if (primeBits <= 5120)
            return 328;
        if (primeBits <= 2560)
            return 335;
        return primeBits / 8 + 200;
    }

}
