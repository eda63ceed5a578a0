package BelraNia;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Settings and methods for encryption and decryption with the TEA family of ciphers.
 */
public class CipherSettings implements CipherEventSink {

    /**
     * Specifies the algorithm to use.
     */
    public static final int ALGORITHM_XXTEA = 0;

    /**
     * Specifies the algorithm to use.
     */
    public static final int ALGORITHM_XTEA = 1;

    /**
     * Specifies the algorithm to use.
     */
    public static final int ALGORITHM_TEA = 2;

    /**
     * Specifies the mode of operation to use.
     */
    public static final int MODE_CBC = 0;

    /**
     * Specifies the mode of operation to use.
     */
    public static final int MODE_ECB = 1;

    /**
     * Specifies the mode of operation to use.
     */
    public static final int MODE_OFB = 2;

    /**
     * Specifies the mode of operation to use.
     */
    public static final int MODE_CFB = 3;

    /**
     * Specifies the mode of operation to use.
     */
    public static final int MODE_CTS = 4;

    /**
     * Specifies the mode of operation to use.
     */
    public static final int MODE_8OFB = 5;

    /**
     * Specifies the mode of operation to use.
     */
    public static final int MODE_8CFB = 7;

    /**
     * Specifies the type of padding to use.
     */
    public static final int PADDING_PKCS7 = 0;

    /**
     * Specifies the type of padding to use.
     */
    public static final int PADDING_ZEROS = 1;

    /**
     * Specifies the type of padding to use.
     */
    public static final int PADDING_NONE = 2;

    /**
     * Specifies the type of padding to use.
     */
    public static final int PADDING_ANSIX923 = 3;

    /**
     * Specifies the type of padding to use.
     */
    public static final int PADDING_ISO10126 = 4;

    /**
     * Holds all cipher state. Every getter and setter here delegates to it.
     */
    private CipherEngine engine = null;
    /**
     * May be null. Events and progress reports are then dropped.
     */
    private CipherListener listener = null;

    /**
     * Creates a new CipherSettings instance with default settings.
     */
    public CipherSettings() {
        this(null);
    }

    /**
     * Creates a new CipherSettings with default settings and a listener.
     *
     * @param listener The event listener for the CipherSettings object (see {@link #reportEvent} and {@link #reportProgress}). This parameter may be null if events are not handled.
     */
    public CipherSettings(CipherListener listener) {
        super();
        this.listener = listener;
        try {
            // This object is passed in both roles, so engine events come back through reportEvent
            // and reportProgress.
            engine = new CipherEngine(this, this);
            // The flag stays true while the defaults are applied. It is cleared afterwards even if
            // a setter threw, because that exception is caught below.
            engine.initializing = true;
            engine.setAutoReset(false);
            // Defaults: algorithm 0 (XXTEA), mode 0 (CBC), padding 0 (PKCS7), empty password, key,
            // IV and salt. The engine is disabled, not authenticated, and auto-reset is off.
            engine.setAlgorithm(0);
            engine.setMode(0);
            engine.setPassword("");
            engine.setKey(new byte[0]);
            engine.setIV(new byte[0]);
            engine.setSalt(new byte[0]);
            engine.setCharset("");
            engine.setHashName("");
            engine.setAuthenticated(false);
            engine.setPaddingMode(0);
            engine.setEnabled(false);
        } catch (DecompressException ex) {
        }
        engine.initializing = false;
    }

    /**
     * Sets the listener for the CipherSettings.
     */
    public void setListener(CipherListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the algorithm to use.
     */
    public int getAlgorithm() {
        return engine.getAlgorithm();
    }

    /**
     * Gets the algorithm to use.
     */
    public String getAlgorithmName() {
        // Maps the engine's algorithm code to its name. A code outside 0 to 2 throws
        // WrappedException.
        String paramRetValStr = null;
        try {
            String paramRetValStrAley = null;
            int paramEnumIntVal = getAlgorithm();
            switch (paramEnumIntVal) {
                case 0 /*ALGORITHM_XXTEA*/:
                    paramRetValStrAley = "XXTEA";
                    break;
                case 1 /*ALGORITHM_XTEA*/:
                    paramRetValStrAley = "XTEA";
                    break;
                case 2 /*ALGORITHM_TEA*/:
                    paramRetValStrAley = "TEA";
                    break;
                default:
                    throw new DecompressException("The Enum value '" + paramEnumIntVal + "' is invalid.");
            }
            paramRetValStr = paramRetValStrAley;
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
        return paramRetValStr;
    }

    /**
     * Sets the algorithm to use.
     */
    public void setAlgorithm(int value) {
        try {
            // No range check is done here. The engine's DecompressException is rethrown as an
            // unchecked WrappedException, as in every setter of this class.
            engine.setAlgorithm(value);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the algorithm to use.
     */
    public void setAlgorithmName(String value) {
        // A null value is rejected. Names match regardless of case, so "xtea" sets 1.
        try {
            if (value == null) {
                throw new DecompressException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("XXTEA")) {
                setAlgorithm(ALGORITHM_XXTEA);
            } else if (value.equalsIgnoreCase("XTEA")) {
                setAlgorithm(ALGORITHM_XTEA);
            } else if (value.equalsIgnoreCase("TEA")) {
                setAlgorithm(ALGORITHM_TEA);
            } else {
                throw new DecompressException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets the Mode of Operation to use.
     */
    public int getMode() {
        return engine.getMode();
    }

    /**
     * Gets the Mode of Operation to use.
     */
    public String getModeName() {
        String paramRetValStr = null;
        try {
            String paramRetValStrAley = null;
            int paramEnumIntVal = getMode();
            // There is no code 6. 8CFB is 7, so a mode of 6 is reported as invalid.
            switch (paramEnumIntVal) {
                case 0 /*MODE_CBC*/:
                    paramRetValStrAley = "CBC";
                    break;
                case 1 /*MODE_ECB*/:
                    paramRetValStrAley = "ECB";
                    break;
                case 2 /*MODE_OFB*/:
                    paramRetValStrAley = "OFB";
                    break;
                case 3 /*MODE_CFB*/:
                    paramRetValStrAley = "CFB";
                    break;
                case 4 /*MODE_CTS*/:
                    paramRetValStrAley = "CTS";
                    break;
                case 5 /*MODE_8OFB*/:
                    paramRetValStrAley = "8OFB";
                    break;
                case 7 /*MODE_8CFB*/:
                    paramRetValStrAley = "8CFB";
                    break;
                default:
                    throw new DecompressException("The Enum value '" + paramEnumIntVal + "' is invalid.");
            }
            paramRetValStr = paramRetValStrAley;
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
        return paramRetValStr;
    }

    /**
     * Sets the Mode of Operation to use.
     */
    public void setMode(int value) {
        try {
            engine.setMode(value);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the Mode of Operation to use.
     */
    public void setModeName(String value) {
        // A null value is rejected. Names match regardless of case.
        try {
            if (value == null) {
                throw new DecompressException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("CBC")) {
                setMode(MODE_CBC);
            } else if (value.equalsIgnoreCase("ECB")) {
                setMode(MODE_ECB);
            } else if (value.equalsIgnoreCase("OFB")) {
                setMode(MODE_OFB);
            } else if (value.equalsIgnoreCase("CFB")) {
                setMode(MODE_CFB);
            } else if (value.equalsIgnoreCase("CTS")) {
                setMode(MODE_CTS);
            } else if (value.equalsIgnoreCase("8OFB")) {
                setMode(MODE_8OFB);
            } else if (value.equalsIgnoreCase("8CFB")) {
                setMode(MODE_8CFB);
            } else {
                throw new DecompressException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets the password to use.
     */
    public String getPassword() {
        return engine.getPassword();
    }

    /**
     * Sets the password to use.
     */
    public void setPassword(String value) {
        try {
            engine.setPassword(value);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets the key to use.
     */
    public byte[] getKey() {
        return engine.getKey();
    }

    /**
     * Sets the key to use.
     */
    public void setKey(byte[] value) {
        try {
            // The array is cloned, so later changes to the caller's array do not alter the key the
            // engine holds. Null is passed through unchanged.
            engine.setKey((value != null) ? (byte[]) value.clone() : null);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the key to use.
     */
    public void setKey(byte[] value, int offset, int count) {
        try {
            // Only count bytes starting at offset are used.
            engine.setKey(ByteUtils.copyRange(value, offset, count));
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the key to use.
     */
    public void setKeyFromString(String value) {
        try {
            // The string is converted with the engine's current string encoding, so the result
            // depends on that setting.
            engine.setKey(ByteUtils.decode(value, engine.getStringEncoding()));
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets the IV (Initialization Vector) to use.
     */
    public byte[] getIV() {
        return engine.getIV();
    }

    /**
     * Sets the IV (Initialization Vector) to use.
     */
    public void setIV(byte[] value) {
        try {
            // Cloned so later changes to the caller's array do not reach the engine. Null is
            // passed through.
            engine.setIV((value != null) ? (byte[]) value.clone() : null);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the IV to use.
     */
    public void setIV(byte[] value, int offset, int count) {
        try {
            // Only count bytes starting at offset are used.
            engine.setIV(ByteUtils.copyRange(value, offset, count));
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the IV (Initialization Vector) to use.
     */
    public void setIVFromString(String value) {
        try {
            engine.setIV(ByteUtils.decode(value, engine.getStringEncoding()));
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets the Salt to use.
     */
    public byte[] getSalt() {
        return engine.getSalt();
    }

    /**
     * Sets the Salt to use.
     */
    public void setSalt(byte[] value) {
        try {
            // Cloned so later changes to the caller's array do not reach the engine. Null is
            // passed through.
            engine.setSalt((value != null) ? (byte[]) value.clone() : null);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the Salt to use.
     */
    public void setSalt(byte[] value, int offset, int count) {
        try {
            engine.setSalt(ByteUtils.copyRange(value, offset, count));
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the Salt to use.
     */
    public void setSaltFromString(String value) {
        try {
            // The string is converted with the engine's current string encoding.
            engine.setSalt(ByteUtils.decode(value, engine.getStringEncoding()));
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets the character set.
     */
    public String getCharset() {
        return engine.getCharset();
    }

    /**
     * Sets the character set.
     */
    public void setCharset(String value) {
        try {
            engine.setCharset(value);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets the hash algorithm name.
     */
    public String getHashName() {
        return engine.getHashName();
    }

    /**
     * Sets the hash algorithm name.
     */
    public void setHashName(String value) {
        try {
            engine.setHashName(value);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets the random seed.
     */
    public byte[] getRandomSeed() {
        return engine.getRandomSeed();
    }

    public boolean isPadded() {
        return engine.isPadded();
    }

    public boolean isAuthenticated() {
        return engine.isAuthenticated();
    }

    public void setAuthenticated(boolean value) {
        try {
            engine.setAuthenticated(value);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets the padding mode to use.
     */
    public int getPaddingMode() {
        return engine.getPaddingMode();
    }

    /**
     * Gets the padding mode to use.
     */
    public String getPaddingName() {
        // A padding code outside 0 to 4 throws WrappedException.
        String paramRetValStr = null;
        try {
            String paramRetValStrAley = null;
            int paramEnumIntVal = getPaddingMode();
            switch (paramEnumIntVal) {
                case 0 /*PADDING_PKCS7*/:
                    paramRetValStrAley = "PKCS7";
                    break;
                case 1 /*PADDING_ZEROS*/:
                    paramRetValStrAley = "ZEROS";
                    break;
                case 2 /*PADDING_NONE*/:
                    paramRetValStrAley = "NONE";
                    break;
                case 3 /*PADDING_ANSIX923*/:
                    paramRetValStrAley = "ANSIX923";
                    break;
                case 4 /*PADDING_ISO10126*/:
                    paramRetValStrAley = "ISO10126";
                    break;
                default:
                    throw new DecompressException("The Enum value '" + paramEnumIntVal + "' is invalid.");
            }
            paramRetValStr = paramRetValStrAley;
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
        return paramRetValStr;
    }

    /**
     * Sets the padding mode to use.
     */
    public void setPaddingMode(int value) {
        try {
            engine.setPaddingMode(value);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the padding mode to use.
     */
    public void setPaddingName(String value) {
        // A null value is rejected. Names match regardless of case, so "pkcs7" sets 0.
        try {
            if (value == null) {
                throw new DecompressException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("PKCS7")) {
                setPaddingMode(PADDING_PKCS7);
            } else if (value.equalsIgnoreCase("ZEROS")) {
                setPaddingMode(PADDING_ZEROS);
            } else if (value.equalsIgnoreCase("NONE")) {
                setPaddingMode(PADDING_NONE);
            } else if (value.equalsIgnoreCase("ANSIX923")) {
                setPaddingMode(PADDING_ANSIX923);
            } else if (value.equalsIgnoreCase("ISO10126")) {
                setPaddingMode(PADDING_ISO10126);
            } else {
                throw new DecompressException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    public void setEnabled(boolean value) {
        try {
            engine.setEnabled(value);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Encrypts or decrypts a string.
     */
    public String transformString(String in) {
        String paramRetValStr = null;
        try {
            paramRetValStr = engine.transformString(in);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
        return paramRetValStr;
    }

    /**
     * Resets the CipherSettings object to an initialized state.
     */
    public void reset() {
        try {
            engine.reset();
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Encrypts the bytes specified and returns the result.
     */
    public byte[] encryptBytes(byte[] yourdata, boolean interm) {
        byte[] paramRetVal = null;
        try {
            paramRetVal = engine.encryptBytes(yourdata, interm);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
        return paramRetVal;
    }

    /**
     * Finalizes the encryption stream.
     */
    public void finalizeBlock() {
        try {
            engine.finalizeBlock();
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Decrypts the bytes and returns a decrypted byte array.
     */
    public byte[] decryptBytes(byte[] yourdata, boolean interm) {
        byte[] paramRetVal = null;
        try {
            paramRetVal = engine.decryptBytes(yourdata, interm);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
        return paramRetVal;
    }

    /**
     * Closes the cipher object.
     */
    public void close() {
        try {
            engine.close();
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the input stream to encrypt or decrypt data from.
     */
    public void setInputStream(InputStream value) {
        try {
            engine.setInputStream(value);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the output stream to write encrypted or decrypted results to.
     */
    public void setOutputStream(OutputStream value) {
        try {
            engine.setOutputStream(value);
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Frees allocated data.
     */
    public void dispose() {
        try {
            // The null check lets dispose be called even when no engine exists.
            if (engine != null) {
                engine.dispose();
            }
        } catch (DecompressException ex) {
            throw new WrappedException(ex);
        }
    }

    /**
     * Reports event information.
     */
    @Override
    public void reportEvent(int eventId, String eventMsg) {
        // With no listener, events are dropped silently.
        if (listener != null) {
            listener.onEvent(eventId, eventMsg);
        }
    }

    /**
     * Reports the progress of an operation.
     */
    @Override
    public void reportProgress(long processedSize, int totalSize) {
        // With no listener, progress reports are dropped.
        if (listener != null) {
            listener.onProgress(processedSize, totalSize);
        }
    }
}
