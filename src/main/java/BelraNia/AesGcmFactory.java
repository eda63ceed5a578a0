/*
 * Configures AES-GCM with 256-bit keys, 128-bit blocks and a default 128-bit tag, and creates
 * encryptor and decryptor objects that each own a GcmEngine. Both cipher kinds stream data through
 * transform into engine.update and replace the buffer in finish with the engine's final output.
 * The factory's counter and strict values are copied into each cipher when it is created, so
 * setCounter must be called before createEncryptor or createDecryptor to take effect. A
 * decryptor's tag comes from its creation argument or setTag, while an encryptor's tag can only be
 * read.
 */
package BelraNia;

public class AesGcmFactory extends CipherFactory {

    public AesGcmFactory() {
        blockSizeRanges = new SizeRange[] { new SizeRange(128, 128, 0) };
        keySizeRanges = new SizeRange[] { new SizeRange(256, 256, 0) };
        ivSizeRanges = new SizeRange[] { new SizeRange(128, 128, 64) };
        keySize = 256;
        blockSize = 128;
        ivSize = 128;
        strict = false;
        try {
            // 128 is among the lengths isSupportedLength accepts, so this call is not expected to
            // fail.
            setTagLength(128);
        } catch (CryptoException ignored) {

        }
    }

    @Override
    protected boolean isSupportedLength(int tagLength) {
        // isSupportedLength accepts only 64, 96 or 128 bits.
        return tagLength == 64 || tagLength == 96 || tagLength == 128;
    }

    @Override
    public void generateKey() throws CryptoException {
        // 256 / 8 gives a 32-byte random key.
        setKey(CryptoUtils.randomBytes(keySize / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        // Generates 12 random bytes, 96 bits, independent of ivSize.
        setIv(CryptoUtils.randomBytes(12));
    }

    @Override
    public AeadCipher createEncryptor(byte[] keyData, byte[] ivData, byte[] aadData) throws CryptoException {
        // The tag length, counter and strict values are read at this call, not later.
        return new Encryptor(keyData, ivData, aadData, getTagLength(), counter, strict);
    }

    @Override
    public AeadCipher createDecryptor(byte[] keyData, byte[] ivData, byte[] aadData, byte[] tagData) throws CryptoException {
        return new Decryptor(keyData, ivData, aadData, tagData, counter, strict);
    }

    /**
     * Affects only ciphers created after the call.
     */
    public void setCounter(long counter) {
        this.counter = counter;
    }

    private long counter = 0;
    private Boolean strict = false;

    class Encryptor extends EncryptMode implements AeadCipher {

        /**
         * Initializes the cipher encryption mode.
         * 
         * @param keyData  The cipher key
         * @param ivData  The initialization vector
         * @param aadData  The additional authenticated data
         * @param tagLength  The tag length passed to the engine
         * @exception CryptoException  On failure
         */
        Encryptor(byte[] keyData, byte[] ivData, byte[] aadData, int tagLength, long counter, boolean strict) throws CryptoException {
            super(ivData, 16, 16, 1, 1, 16);
            this.streamMode = true;
            this.authenticated = true;
            this.customFinal = true;
            try {
                // Initialization failures are passed on to the caller, so a bad key or IV surfaces
                // when the cipher is created.
                engine.init(keyData, ivData, aadData, null, tagLength, counter, true);
                engine.setStrict(strict);
            } catch (Exception e) {
                if (e instanceof CryptoException) {
                    throw (CryptoException) e;
                }
                throw new IllegalStateException(e);
            }
        }

        private GcmEngine engine = new GcmEngine();

        @Override
        public void processBlock(byte[] block, byte[] output, int offset) {
            // Encryption passes no per-block additional data to the engine.
            engine.processBlock(block, output, (byte[]) null, offset);
        }

        @Override
        protected void finish() throws Exception {
            // The engine's final output replaces the buffered data.
            buffer = engine.encryptFinal(buffer);
        }

        @Override
        public byte[] transform(byte[] data, int payloadOffset, int payloadSize) throws Exception {
            return engine.update(data, payloadOffset, payloadSize);
        }

        public byte[] getTag() {
            return engine.getTag();
        }

        public void setTag(byte[] tag) {
            // An encryptor's tag comes only from the engine, so setting one always throws.
            throw new DecompressException("Encrypt can not set tag.");
        }
    }

    class Decryptor extends DecryptMode implements AeadCipher {

        Decryptor(byte[] keyData, byte[] ivData, byte[] aadData, byte[] tagData, long counter, boolean strict) throws CryptoException {
            super(ivData, 16, 16, 1, 1, 16);
            this.streamMode = true;
            this.authenticated = true;
            this.customFinal = true;

            try {
                // The tag length is passed here as getTagLength(), and
                // tagData is supplied for checking in decryptFinal.
                engine.init(keyData, ivData, aadData, tagData, getTagLength(), counter, false);
                engine.setStrict(strict);
            } catch (Exception e) {
                if (e instanceof CryptoException) {
                    throw (CryptoException) e;
                }
                throw new IllegalStateException(e);
            }
        }

        private GcmEngine engine = new GcmEngine();

        @Override
        public void processBlock(byte[] block, byte[] output, byte[] aad, int offset) {
            // Unlike the encryptor, the decryptor passes the block's additional data through.
            engine.processBlock(block, output, aad, offset);
        }

        @Override
        protected void finish() throws Exception {
            buffer = engine.decryptFinal(buffer);
        }

        @Override
        public byte[] transform(byte[] data, int payloadOffset, int payloadSize) throws Exception {
            return engine.update(data, payloadOffset, payloadSize);
        }

        public byte[] getTag() {
            return engine.getTag();
        }

        public void setTag(byte[] tag) {
           // Lets a tag unknown at creation be supplied before decryption finishes.
           engine.setTag(tag);
        }
    }
}
