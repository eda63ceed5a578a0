/*
 * Public wrapper around a CipherEngine that exposes mode, padding, key, IV, input and output as
 * bytes, text or encoded strings, turning the engine's checked DecompressException into
 * CipherRuntimeException. The constructor applies defaults; callers then set key, IV and input, or
 * the streams, before calling encryptBytes or decryptBytes. Mode and padding can be read and set
 * as codes or as case-insensitive names, with the same code table in both directions. The engine
 * reports errors and progress back through this object, which forwards them to the optional event
 * listener.
 */
package BelraNia;

import java.io.InputStream;
import java.io.OutputStream;

public class SymmetricCipher implements CipherCallback {
    /**
     * These codes match the tables in getModeName and setModeName; no name maps to 6.
     */
    public static final int CBC_MODE = 0;
    public static final int ECB_MODE = 1;
    public static final int OFB_MODE = 2;
    public static final int CFB_MODE = 3;
    public static final int CTS_MODE = 4;
    public static final int OFB8_MODE = 5;
    public static final int CFB8_MODE = 7;
    /**
     * These codes match the tables in getPaddingName and setPaddingName.
     */
    public static final int PKCS7_PADDING = 0;
    public static final int ZEROS_PADDING = 1;
    public static final int NONE_PADDING = 2;
    public static final int ANSIX923_PADDING = 3;
    public static final int ISO10126_PADDING = 4;
    /**
     * The engine is given this object for both constructor arguments, so its events come back
     * through onError and onProgress.
     */
    private CipherEngine cipher = null;
    private CipherEventListener eventListener = null;

    public SymmetricCipher() {
        this(null);
    }

    public SymmetricCipher(CipherEventListener eventListener) {
        this.eventListener = eventListener;
        try {
            this.cipher = new CipherEngine(this, this);
            // The initializing flag is on while defaults are applied: mode 0 (CBC), empty key, IV
            // and input, decrypting, padding code 0 (PKCS7) with padding disabled.
            this.cipher.initializing = true;
            this.cipher.setAutoReset(false);
            this.cipher.setMode(0);
            this.cipher.setKeyText("");
            this.cipher.setIv(new byte[0]);
            this.cipher.setKey(new byte[0]);
            this.cipher.setInput(new byte[0]);
            this.cipher.setIvText("");
            this.cipher.setInputText("");
            this.cipher.setEncrypting(false);
            this.cipher.setPadding(0);
            this.cipher.setPaddingEnabled(false);
        } catch (DecompressException keyError) {
            // defaults that fail to apply are ignored
        }
        // Cleared even when applying a default failed.
        this.cipher.initializing = false;
    }

    public void setEventListener(CipherEventListener listener) {
        this.eventListener = listener;
    }

    public int getModeValue() {
        return this.cipher.getMode();
    }

    public String getModeName() {
        try {
            int mode = this.getModeValue();
            switch (mode) {
                case 0: {
                    return "CBC";
                }
                case 1: {
                    return "ECB";
                }
                case 2: {
                    return "OFB";
                }
                case 3: {
                    return "CFB";
                }
                case 4: {
                    return "CTS";
                }
                case 5: {
                    return "8OFB";
                }
                case 7: {
                    return "8CFB";
                }
            }
            // A code outside the table, such as 6, ends in CipherRuntimeException instead of a
            // name.
            throw new DecompressException(new StringBuffer().append("The Enum value '").append(mode).append("' is invalid.")
            .toString());
        } catch (DecompressException err) {
            // Each wrapper converts the checked exception this way, so none of these methods needs
            // a throws clause.
            throw new CipherRuntimeException(err);
        }
    }

    public void setModeValue(int mode) {
        try {
            this.cipher.setMode(mode);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void setModeName(String mode) {
        try {
            // Null and unknown names fail alike; matching ignores case, so "cbc" selects code 0.
            if (mode == null) {
                throw new DecompressException("The Enum string value can't be null.");
            }
            if (mode.equalsIgnoreCase("CBC")) {
                this.setModeValue(0);
            } else if (mode.equalsIgnoreCase("ECB")) {
                this.setModeValue(1);
            } else if (mode.equalsIgnoreCase("OFB")) {
                this.setModeValue(2);
            } else if (mode.equalsIgnoreCase("CFB")) {
                this.setModeValue(3);
            } else if (mode.equalsIgnoreCase("CTS")) {
                this.setModeValue(4);
            } else if (mode.equalsIgnoreCase("8OFB")) {
                this.setModeValue(5);
            } else if (mode.equalsIgnoreCase("8CFB")) {
                this.setModeValue(7);
            } else {
                throw new DecompressException(new StringBuffer().append("The Enum string value '").append(mode).append("' is invalid.")
                .toString());
            }
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public String getIvString() {
        return this.cipher.getIvText();
    }

    public void setKeyString(String key) {
        try {
            this.cipher.setKeyText(key);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public byte[] getIvBytes() {
        return this.cipher.getIv();
    }

    public void setIvBytes(byte[] iv) {
        try {
            // The array is cloned, so later changes by the caller do not reach the engine; null is
            // passed through.
            this.cipher.setIv(iv != null ? (byte[])iv.clone() : null);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void setIvBytes(byte[] iv, int offset, int len) {
        try {
            // Only len bytes starting at offset are copied into the IV.
            this.cipher.setIv(ByteUtils.copyRange(iv, offset, len));
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void setIvEncoded(String iv) {
        try {
            // The text is decoded using the engine's current encoding setting.
            this.cipher.setIv(ByteUtils.decode(iv, this.cipher.getEncoding()));
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public byte[] getKeyBytes() {
        return this.cipher.getKey();
    }

    public void setKeyBytes(byte[] key) {
        try {
            // Cloned like the IV, so the caller's array can be reused afterwards.
            this.cipher.setKey(key != null ? (byte[])key.clone() : null);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void setKeyBytes(byte[] key, int offset, int len) {
        try {
            this.cipher.setKey(ByteUtils.copyRange(key, offset, len));
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void setKeyEncoded(String key) {
        try {
            this.cipher.setKey(ByteUtils.decode(key, this.cipher.getEncoding()));
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public byte[] getInputBytes() {
        return this.cipher.getInput();
    }

    public void setInputBytes(byte[] input) {
        try {
            // Cloned like the key and IV; null is passed through.
            this.cipher.setInput(input != null ? (byte[])input.clone() : null);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void setInputBytes(byte[] input, int offset, int length) {
        try {
            this.cipher.setInput(ByteUtils.copyRange(input, offset, length));
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void setInputEncoded(String input) {
        try {
            // Decoded with the same engine encoding setting as the encoded key and IV.
            this.cipher.setInput(ByteUtils.decode(input, this.cipher.getEncoding()));
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public String getOutputString() {
        return this.cipher.getOutputText();
    }

    public void setIvString(String iv) {
        try {
            this.cipher.setIvText(iv);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public String getKeyString() {
        return this.cipher.getKeyText();
    }

    public void setInputString(String input) {
        try {
            this.cipher.setInputText(input);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public byte[] getOutputBytes() {
        return this.cipher.getOutput();
    }

    public boolean isEncrypting() {
        return this.cipher.isEncrypting();
    }

    public void setEncrypting(boolean encrypting) {
        try {
            this.cipher.setEncrypting(encrypting);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public int getPaddingValue() {
        return this.cipher.getPadding();
    }

    public String getPaddingName() {
        try {
            int padding = this.getPaddingValue();
            switch (padding) {
                case 0: {
                    return "PKCS7";
                }
                case 1: {
                    return "ZEROS";
                }
                case 2: {
                    return "NONE";
                }
                case 3: {
                    return "ANSIX923";
                }
                case 4: {
                    return "ISO10126";
                }
            }
            // A code outside the padding table ends in CipherRuntimeException.
            throw new DecompressException(new StringBuffer().append("The Enum value '").append(padding).append("' is invalid.")
            .toString());
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void setPaddingValue(int padding) {
        try {
            this.cipher.setPadding(padding);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void setPaddingName(String padding) {
        try {
            if (padding == null) {
                throw new DecompressException("The Enum string value can't be null.");
            }
            // Matching ignores case, so "pkcs7" selects code 0; null and unknown names both fail.
            if (padding.equalsIgnoreCase("PKCS7")) {
                this.setPaddingValue(0);
            } else if (padding.equalsIgnoreCase("ZEROS")) {
                this.setPaddingValue(1);
            } else if (padding.equalsIgnoreCase("NONE")) {
                this.setPaddingValue(2);
            } else if (padding.equalsIgnoreCase("ANSIX923")) {
                this.setPaddingValue(3);
            } else if (padding.equalsIgnoreCase("ISO10126")) {
                this.setPaddingValue(4);
            } else {
                throw new DecompressException(new StringBuffer().append("The Enum string value '").append(padding).append("' is invalid.")
                .toString());
            }
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public boolean isPaddingEnabled() {
        return this.cipher.isPaddingEnabled();
    }

    public void setPaddingEnabled(boolean paddingEnabled) {
        try {
            this.cipher.setPaddingEnabled(paddingEnabled);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public String decodeString(String encoding) {
        try {
            return this.cipher.decodeText(encoding);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void flushBlock() {
        try {
            this.cipher.flush();
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public byte[] encryptBytes(byte[] input, boolean lastBlock) {
        try {
            // Returns the engine's output for this chunk; lastBlock is passed through unchanged.
            return this.cipher.encryptBlock(input, lastBlock);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void finishBlock() {
        try {
            this.cipher.finish();
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public byte[] decryptBytes(byte[] input, boolean lastBlock) {
        try {
            return this.cipher.decryptBlock(input, lastBlock);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void resetCipher() {
        try {
            this.cipher.reset();
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void setInputStream(InputStream input) {
        try {
            this.cipher.setInputStream(input);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void setOutputStream(OutputStream output) {
        try {
            this.cipher.setOutputStream(output);
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void releaseCipher() {
        try {
            // Skips the release when no engine exists.
            if (this.cipher != null) {
                this.cipher.release();
            }
        } catch (DecompressException err) {
            throw new CipherRuntimeException(err);
        }
    }

    public void onError(int elapsed, String state) {
        // Engine callbacks are forwarded only when a listener is set and are dropped otherwise.
        if (this.eventListener != null) {
            this.eventListener.onError(elapsed, state);
        }
    }

    public void onProgress(long total, int percent) {
        if (this.eventListener != null) {
            this.eventListener.onProgress(total, percent);
        }
    }
}
