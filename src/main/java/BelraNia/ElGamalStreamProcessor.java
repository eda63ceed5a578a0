/*
 * Runs the ElGamal cipher over data taken from a caller stream, a file or an in-memory buffer, and
 * writes the result to a stream, a file or the output buffer. encryptData splits the input into
 * two equal halves and hands them to the cipher's decrypt with keyInfo loaded. decryptData hands
 * the whole input to the cipher's encrypt with recipientKeyInfo loaded, and writes two parts sized
 * from the key. Both operations bracket their work with openStreams and closeStreams, which share
 * the stream fields and the ownership flags. Settings are read and written by name through
 * processConfig.
 */
package BelraNia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ElGamalStreamProcessor extends ComponentBase {

    private ElGamalCipher cipher;

    public ElGamalStreamProcessor(Object eventHandler, Object configProvider) {
        super(configProvider);
        if (eventHandler instanceof MessageSink) {
            listener = (MessageSink) eventHandler;
        }
        // The cipher has to exist before clear(), because clear calls cipher.clearKeys().
        cipher = (ElGamalCipher) PemDetector.createCipher("elgamal");
        clear();
        // Set after clear(), which does not reset keySize.
        keySize = 1024;
    }

    public byte[] getInputBuffer() {
        return inputBuffer.getBytes();
    }

    public void setInputBuffer(byte[] input) {
        inputBuffer.setBytes(input);
    }

    public byte[] getOutputBuffer() {
        return outputBuffer.getBytes();
    }

    public String getInputFileName() {
        return inputFileName.getString();
    }

    public void setInputFileName(String inputFileName) {
        this.inputFileName.setString(inputFileName);
    }

    public String getOutputFileName() {
        return outputFileName.getString();
    }

    public void setOutputFileName(String outputFileName) {
        this.outputFileName.setString(outputFileName);
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public boolean isSignMessages() {
        return signMessages;
    }

    public void setSignMessages(boolean signMessages) {
        this.signMessages = signMessages;
    }


    public ElGamalKey getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(ElGamalKey keyInfo) {
        this.keyInfo = keyInfo;
    }

    public ElGamalKey getRecipientKeyInfo() {
        return recipientKeyInfo;
    }

    public void setRecipientKeyInfo(ElGamalKey recipientKeyInfo) {
        this.recipientKeyInfo = recipientKeyInfo;
    }

    /**
     * A query returns the current value as text, and a set returns "". ExchangeAlgorithm and
     * SignatureAlgorithm are read-only: a set is silently ignored. Names not handled here go to
     * the superclass.
     */
    @Override protected String processConfig(ConfigRequest propId) throws DecompressException {
        if (propId.nameIs("CloseInputStreamAfterProcessing")) {
            if (propId.isQuery()) {
                return closeInputAfter + "";
            } else {
                closeInputAfter = propId.boolValue();
            }
        } else if (propId.nameIs("KeySize")) {
            if (propId.isQuery()) {
                return keySize + "";
            } else {
                keySize = propId.intValue();
            }
        } else if (propId.nameIs("CloseOutputStreamAfterProcessing")) {
            if (propId.isQuery()) {
                return closeOutputAfter + "";
            } else {
                closeOutputAfter = propId.boolValue();
            }
        } else if (propId.nameIs("ExchangeAlgorithm")) {
            if (propId.isQuery()) {
                return "";
            }
        } else if (propId.nameIs("SignatureAlgorithm")) {
            if (propId.isQuery()) {
                return "http://www.w3.org/2000/09/xmldsig#elgamal";
            }
        } else if (propId.nameIs("UseFIPSCompliantAPI")) {
            if (propId.isQuery()) {
                return super.processConfig(propId);
            } else {
                // The cipher is recreated only when the mode actually changes, so it matches the
                // new setting. The new cipher carries no keys.
                if (fipsMode != propId.boolValue()) {
                    super.processConfig(propId);
                    cipher = (ElGamalCipher) PemDetector.createCipher("elgamal");
                }
            }
        } else {
            return super.processConfig(propId);
        }

        return "";
    }

    /**
     * Applies keySize, clears any loaded keys, and stores the generated parameters in keyInfo. A
     * CryptoException is rethrown as DecompressException.
     */
    public void generateKeyPair() {
        try {
            applyKeySize(keySize);

            cipher.clearKeys();
            ElGamalParameters params = cipher.getKeyParameters(true, false);
            keyInfo.importFrom(params);
        } catch (CryptoException e) {
            throw new DecompressException(e);
        }
    }

    public void encryptData() {
        PayloadBuilder buf = new PayloadBuilder();
        PayloadBuilder tmp = new PayloadBuilder();

        // This call is outside the try, so if it throws, closeStreams does not run. openStreams
        // closes an input it owns itself when the output file cannot be opened.
        openStreams();

        try {
            readInput(buf);

            // When signMessages is set, buf is replaced by the transformed text. tmp is cleared,
            // so it holds only the cipher output later.
            if (signMessages) {
                PemDetector.transformText(buf.getString(), tmp);
                buf.assign(tmp.getBytes(), tmp.length());
                tmp.clear();
            }

            // break ebytes into two equal parts
            if (buf.length() % 2 == 1) {
                throw new DecompressException(112, "Invalid input message length.");
            }

            // Example: 256 input bytes give two halves of 128 bytes each.
            int n = buf.length() / 2;
            byte[][] ebytes = new byte[2][];
            ebytes[0] = new byte[n];
            ebytes[1] = new byte[n];

            System.arraycopy(buf.getBytes(), 0, ebytes[0], 0, n);
            System.arraycopy(buf.getBytes(), n, ebytes[1], 0, n);

            // The key is loaded after reading, so a missing key is reported only after the input
            // has been consumed.
            loadKey();

            byte[] encryptedData = cipher.decrypt(ebytes);
            tmp.appendAll(encryptedData);
            outputStream.write(tmp.getBytes());

        } catch (IOException ex) {
            throw new DecompressException(104, "An I/O exception has occurred: " + DecompressException.describe(ex));
        } catch (CryptoException ex) {
            throw new DecompressException(ex);
        } finally {
            closeStreams();
        }
    }

    public void decryptData() {
        PayloadBuilder buf = new PayloadBuilder();
        PayloadBuilder tmp;
        int destIdx = 0, bytesToPad;

        openStreams();

        try {
            // The recipient key is loaded first, so a missing key fails before any input is read.
            loadRecipientKey();

            readInput(buf);

            byte[][] ebytes = cipher.encrypt(buf.getBytes());

            // byte length of each output part
            int decryptedLength = (queryKeySize() / 8);

            for (int i = 0; i < 2; i++) {
                buf.clear();
                // Example: with keySize 1024 each part is 128 bytes. A 127-byte part gets one
                // leading zero byte, and a 129-byte part is passed to trimStart with 1.
                bytesToPad = decryptedLength - ebytes[i].length;

                if (bytesToPad > 0) {
                    buf.appendFill(bytesToPad, (char) 0);
                }
                buf.append(ebytes[i], ebytes[i].length);
                if (bytesToPad < 0) {
                    buf.trimStart(-bytesToPad);
                }

                if (signMessages) {
                    tmp = new PayloadBuilder();
                    tmp.assign(buf.getBytes(), buf.length());
                    buf.clear();
                    PemDetector.transformBytes(tmp.getBytes(), tmp.length(), buf);
                }

                // Two parts are written, so with a 1024-bit key and no transform the output is 256
                // bytes. That is the even length encryptData expects.
                outputStream.write(buf.getBytes());
            }

        } catch (IOException ex) {
            throw new DecompressException(104, "An I/O exception has occurred: " + DecompressException.describe(ex));
        } catch (CryptoException ex) {
            throw new DecompressException(ex);
        } finally {
            closeStreams();
        }
    }

    public void reset() {
        clear();
    }

    /**
     * A stream set here takes priority over the input file and the buffer. It is closed after
     * processing only if CloseInputStreamAfterProcessing is true.
     */
    public void setInputStream(InputStream in) {
        inputStream = in;
    }

    ///PROTECTED METHODS
    ///

    // / Initializes only the non configuration settings for this controller.

    protected void clear() throws DecompressException {
        // Key size, streams and the close settings are not touched here.
        cipher.clearKeys();

        keyInfo.clear();

        recipientKeyInfo.clear();

        inputBuffer.clear();

        outputBuffer.clear();

        inputFileName.clear();

        outputFileName.clear();

        overwrite = false;

        signMessages = false;
    }

    ///PRIVATE METHODS
    ///

    // / Loads the key into the cipher.

    // / <exception cref="DecompressException">

    // / Thrown if no key was specified or the cipher rejects it.
    private void loadKey() {
        if (keyInfo.isEmpty()) {
            throw new DecompressException(102, "No Key specified.");
        }

        ElGamalParameters eparams = new ElGamalParameters();
        // loadKey and loadRecipientKey both write into the same cipher, so each replaces the key
        // the other loaded.
        keyInfo.exportTo(eparams);

        try {
            cipher.setKeyParameters(eparams);
        } catch (CryptoException e) {
            throw new DecompressException(e);
        }

        // Reads the size back from the cipher, so keySize matches the loaded key rather than the
        // configured value.
        keySize = queryKeySize();
    }

    // / Loads the recipient key into the cipher.

    // / <exception cref="DecompressException">

    // / Thrown if no recipient key was specified or the cipher rejects it.
    private void loadRecipientKey() {
        if (recipientKeyInfo.isEmpty()) {
            throw new DecompressException(102, "No RecipientKey specified.");
        }

        ElGamalParameters eparams = new ElGamalParameters();
        recipientKeyInfo.exportTo(eparams);

        try {
            cipher.setKeyParameters(eparams);
        } catch (CryptoException e) {
            throw new DecompressException(e);
        }

        keySize = queryKeySize();
    }

    private void openStreams() {
        // The existence check applies only when output will go to a file, that is, no output
        // stream is set and a file name is given.
        if (outputStream == null && outputFileName.length() > 0 && !overwrite && PemDetector.fileExists(outputFileName.getString())) {
            throw new DecompressException(111, "OutputFile already exists and Overwrite is False.");
        } else {
            ownsOutput = false;
            ownsInput = false;

            // Input priority is: caller stream, then file, then inputBuffer. Streams created here
            // are always owned and always closed.
            if (inputStream == null) {
                ownsInput = true;
                if (inputFileName.length() > 0) {
                    try {
                        inputStream = new FileInputStream(inputFileName.getString());
                    } catch (FileNotFoundException ex) {
                        throw new DecompressException(305, "An I/O exception has occurred: " + DecompressException.describe(ex));
                    }
                } else {
                    inputStream = new ByteArrayInputStream(inputBuffer.getBytes());
                }
            } else {
                ownsInput = closeInputAfter;
            }

            if (outputStream == null) {
                ownsOutput = true;
                if (outputFileName.length() > 0) {
                    try {
                        outputStream = new FileOutputStream(outputFileName.getString());
                    } catch (FileNotFoundException ex) {
                        // Opening the output file failed, so an input opened here is released
                        // before the error is thrown.
                        if (ownsInput && inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                            inputStream = null;
                        }
                        throw new DecompressException(306, "An I/O exception has occurred: " + DecompressException.describe(ex));
                    }
                } else {
                    outputStream = new ByteArrayOutputStream();
                }
            } else {
                // A caller's output stream is closed only when CloseOutputStreamAfterProcessing is
                // true. Otherwise it stays in the field and is reused by the next call.
                ownsOutput = closeOutputAfter;
            }
        }
    }

    private void closeStreams() {

        try {
            // close the input stream if necessary
            if (ownsInput && inputStream != null) {
                inputStream.close();
                // Nulled so the next call opens a fresh input from the file or the buffer.
                inputStream = null;
            }

            // close the output stream if necessary
            if (ownsOutput && outputStream != null) {
                // store the contents of the stream in the output buffer in
                // case the user needs access to it.
                if (outputStream instanceof ByteArrayOutputStream) {
                    outputBuffer.setBytes(((ByteArrayOutputStream) outputStream).toByteArray());
                }
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException IOE) {
            throw new DecompressException(304, "Error writing data.");
        }
    }

    private void readInput(PayloadBuilder buf) throws IOException {
        int readBytes = 0;
        // Reads in 262144-byte (256 KiB) chunks. The loop ends on the first read that returns 0 or
        // -1.
        byte[] buffer = new byte[262144];
        do {
            readBytes = inputStream.read(buffer);
            if (readBytes > 0) {
                buf.append(buffer, readBytes);
            }
        } while (readBytes > 0);
    }

    private int queryKeySize() {
        try {
            return CryptoUtils.getKeySize(cipher);
        } catch (CryptoException e) {
            throw new DecompressException(e);
        }
    }

    private void applyKeySize(int keySize) {
        try {
            CryptoUtils.setKeySize(cipher, keySize);
        } catch (CryptoException e) {
            throw new DecompressException(e);
        }
    }

    @Override
    public void fireMessage(int messageId, String messageFormatString) {
        // Messages are dropped unless the constructor received a MessageSink.
        if (listener != null) {
            listener.handleMessage(messageId, messageFormatString);
        }
    }

    private ElGamalKey keyInfo = new ElGamalKey();

    private ElGamalKey recipientKeyInfo = new ElGamalKey();

    private PayloadBuilder inputBuffer = new PayloadBuilder();

    private PayloadBuilder outputBuffer = new PayloadBuilder();

    private PayloadBuilder inputFileName = new PayloadBuilder();

    private PayloadBuilder outputFileName = new PayloadBuilder();

    private InputStream inputStream = null;

    private OutputStream outputStream = null;

    private boolean overwrite, signMessages;
    private MessageSink listener = null;

    private int keySize;

    /**
     * Set by openStreams for each call, and they decide which streams closeStreams closes.
     */
    private boolean ownsInput = false;
    private boolean ownsOutput = false;
    private boolean closeInputAfter = true;
    private boolean closeOutputAfter = true;
}
