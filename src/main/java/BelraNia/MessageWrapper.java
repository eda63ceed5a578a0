/*
 * Implements MessageApi by forwarding each call to one ElGamalStreamProcessor, built in the
 * constructor with this wrapper passed as both of its arguments. Input text and bytes, output
 * name, two boolean options and two KeyInfo objects all live in the processor, not here. Header*
 * accessors reach the processor's key info and Trailer* accessors its recipient key info, which
 * the Data and Payload methods replace. Arrays handed in are cloned before forwarding. Every
 * KeyFormatException from a setter or action is rethrown as ProcessingException, so callers see a
 * single exception type.
 */
package BelraNia;

import java.io.InputStream;

public class MessageWrapper implements MessageApi
{
	
	/**
	 * Assigned only in the constructor; every MessageApi method except setListener and
	 * notifyListener goes through it.
	 */
	private ElGamalStreamProcessor cipher = null;
	/**
	 * May stay null; notifyListener then drops notifications.
	 */
	private MessageListener listener = null;
	
	public MessageWrapper() {
		// Same setup without a listener; one can be attached later with setListener.
		this(null);
	}
	
	public MessageWrapper(MessageListener listener) {
		this.listener = listener;
		try {
			cipher = new ElGamalStreamProcessor(this, this);
			// The initializing flag is raised around the default setters and cleared after the
			// try, so it ends false whether or not a setter threw.
			cipher.initializing = true;
			// Defaults: not armored, empty input name and buffer, empty output name, overwrite and
			// signing both off.
			cipher.setArmored(false);
			cipher.setInputFileName("");
			cipher.setInputBuffer(new byte[] {});
			cipher.setOutputFileName("");
			cipher.setOverwrite(false);
			cipher.setSignMessages(false);
		}
		catch (KeyFormatException kfe) {
			// ignore initialization errors
		}
		cipher.initializing = false;
	}
	
	// interface MessageApi
	
	public void setListener(MessageListener listener) {
		this.listener = listener;
	}
	
	public String getText() {
		// The text of this API is the processor's input file name, the same property setText
		// writes.
		return cipher.getInputFileName();
	}
	
	public void setText(String text) {
		try {
			cipher.setInputFileName(text);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public byte[] getBytes() {
		// Returns the processor's input buffer as it gives it; unlike the setters, no copy is made
		// here.
		return cipher.getInputBuffer();
	}
	
	public void setBytes(byte[] bytes) {
		try {
			// Cloned so later changes to the caller's array do not reach the processor; null is
			// forwarded as null.
			cipher.setInputBuffer(bytes != null ? bytes.clone() : null);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setBytesRange(byte[] bytes, int offset, int len) {
		try {
			// The slice comes from ByteUtils.copyRange(bytes, offset, len), so the processor does
			// not receive the caller's own array.
			cipher.setInputBuffer(ByteUtils.copyRange(bytes, offset, len));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setEncodedText(String text) {
		try {
			// Encodes with the processor's encoding as read at call time, unlike the *Text header
			// setters, which use String.getBytes with the platform default charset.
			cipher.setInputBuffer(ByteUtils.encode(text, cipher.getEncoding()));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void clearData() {
		try {
			// Hands null to the processor as its key info. Header* accessors call methods on
			// whatever getKeyInfo returns, so their behaviour depends on whether clearData,
			// resetData or a *PartBytes setter ran last.
			cipher.setKeyInfo((KeyInfo) null);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void resetData() {
		try {
			// Installs an empty KeyInfo, which the header setters then fill field by field.
			cipher.setKeyInfo(new KeyInfo());
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setThreePartBytes(byte[] arg1, byte[] arg2, byte[] arg3) {
		try {
			// Each part is cloned separately; any of the three may be null and is passed on as
			// null.
			cipher.setKeyInfo(new KeyInfo(arg1 != null ? arg1.clone() : null, arg2 != null ? arg2.clone() : null, arg3 != null ? arg3.clone() : null));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setFourPartBytes(byte[] arg1, byte[] arg2, byte[] arg3, byte[] arg4) {
		try {
			// Same per-part cloning as setThreePartBytes, but through KeyInfo's four-argument
			// constructor.
			cipher.setKeyInfo(new KeyInfo(arg1 != null ? arg1.clone() : null, arg2 != null ? arg2.clone() : null, arg3 != null ? arg3.clone() : null, arg4 != null ? arg4.clone() : null));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public byte[] getHeaderBytes() {
		// Reads from whatever key info object is current; no copy is made here.
		return cipher.getKeyInfo().getHeaderBytes();
	}
	
	public void setHeaderBytes(byte[] bytes) {
		try {
			cipher.getKeyInfo().setHeaderBytes(bytes != null ? bytes.clone() : null);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setHeaderBytesRange(byte[] bytes, int offset, int len) {
		try {
			cipher.getKeyInfo().setHeaderBytes(ByteUtils.copyRange(bytes, offset, len));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setHeaderText(String text) {
		try {
			// String.getBytes uses the platform default charset, so the same text can give
			// different bytes on different hosts; a null text throws NullPointerException, which
			// the catch does not translate.
			cipher.getKeyInfo().setHeaderBytes(text.getBytes());
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public byte[] getHeaderRawBytes() {
		return cipher.getKeyInfo().getHeaderRawBytes();
	}
	
	public void setHeaderRawBytes(byte[] bytes) {
		try {
			// Raw header bytes are a separate KeyInfo property from setHeaderBytes; the wrapper
			// does no conversion between the two.
			cipher.getKeyInfo().setHeaderRawBytes(bytes != null ? bytes.clone() : null);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setHeaderRawBytesRange(byte[] bytes, int offset, int len) {
		try {
			cipher.getKeyInfo().setHeaderRawBytes(ByteUtils.copyRange(bytes, offset, len));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setHeaderRawText(String text) {
		try {
			cipher.getKeyInfo().setHeaderRawBytes(text.getBytes());
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public String getHeaderString() {
		return cipher.getKeyInfo().getHeaderString();
	}
	
	public void setHeaderStringValue(String text) {
		try {
			cipher.getKeyInfo().setHeaderStringValue(text);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public String getHeaderLabel() {
		return cipher.getKeyInfo().getHeaderLabel();
	}
	
	public void setHeaderLabel(String label) {
		try {
			cipher.getKeyInfo().setHeaderLabel(label);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public byte[] getHeaderDigest() {
		return cipher.getKeyInfo().getHeaderDigest();
	}
	
	public void setHeaderDigest(byte[] bytes) {
		try {
			// Digest and signature arrays are cloned like every other array setter, so the key
			// info does not hold the caller's array.
			cipher.getKeyInfo().setHeaderDigest(bytes != null ? bytes.clone() : null);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setHeaderDigestRange(byte[] bytes, int offset, int len) {
		try {
			cipher.getKeyInfo().setHeaderDigest(ByteUtils.copyRange(bytes, offset, len));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setHeaderDigestText(String text) {
		try {
			cipher.getKeyInfo().setHeaderDigest(text.getBytes());
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public byte[] getHeaderSignature() {
		return cipher.getKeyInfo().getHeaderSignature();
	}
	
	public void setHeaderSignature(byte[] bytes) {
		try {
			cipher.getKeyInfo().setHeaderSignature(bytes != null ? bytes.clone() : null);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setHeaderSignatureRange(byte[] bytes, int offset, int len) {
		try {
			cipher.getKeyInfo().setHeaderSignature(ByteUtils.copyRange(bytes, offset, len));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setHeaderSignatureText(String text) {
		try {
			cipher.getKeyInfo().setHeaderSignature(text.getBytes());
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public boolean isReady() {
		// isReady and setReady read and write the processor's sign-messages option, false after
		// construction.
		return cipher.isSignMessages();
	}
	
	public void setReady(boolean isReady) {
		try {
			cipher.setSignMessages(isReady);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public String encodeText(String clearText) {
		
		try {
			// Returns the processor's result unchanged; only KeyFormatException is translated.
			return cipher.encodeText(clearText);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	/**
	 * commit, finish, lock and rewind each trigger one processor action: key-pair generation,
	 * encryption, decryption and reset. No order is enforced here; each acts on whatever inputs
	 * and key info are set at that moment.
	 */
	public void commit() {
		try {
			cipher.generateKeyPair();
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void finish() {
		try {
			cipher.encryptData();
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void lock() {
		try {
			cipher.decryptData();
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void rewind() {
		try {
			cipher.reset();
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setStream(InputStream stream) {
		try {
			// The stream is passed through as is; this wrapper neither reads nor closes it.
			cipher.setInputStream(stream);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
		
	}
	
	public void release() {
		try {
			// Guards against a null processor; a KeyFormatException from dispose is still
			// rethrown.
			if (cipher != null) {
				cipher.dispose();
			}
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void notifyListener(int status, String message) {
		// With no listener, status and message are discarded without error.
		if (listener != null) {
			listener.onNotify(status, message);
		}
	}
	
	public String getOutputText() {
		// Output text maps to the processor's output file name, mirroring getText.
		return cipher.getOutputFileName();
	}
	
	public void setOutputText(String text) {
		try {
			cipher.setOutputFileName(text);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public byte[] getOutputBytes() {
		// Returns the processor's output buffer directly, with no copy made here.
		return cipher.getOutputBuffer();
	}
	
	public boolean isFlagged() {
		// isFlagged and setFlagged map to the processor's overwrite option, false after
		// construction.
		return cipher.isOverwrite();
	}
	
	public void setFlagged(boolean isFlagged) {
		try {
			cipher.setOverwrite(isFlagged);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void clearPayload() {
		try {
			// The Payload methods mirror clearData, resetData and the *PartBytes setters but
			// replace the recipient key info, which the Trailer* accessors use.
			cipher.setRecipientKeyInfo((KeyInfo) null);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void resetPayload() {
		try {
			cipher.setRecipientKeyInfo(new KeyInfo());
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setPayloadThreeParts(byte[] arg1, byte[] arg2, byte[] arg3) {
		try {
			cipher.setRecipientKeyInfo(new KeyInfo(arg1 != null ? arg1.clone() : null, arg2 != null ? arg2.clone() : null, arg3 != null ? arg3.clone() : null));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setPayloadFourParts(byte[] arg1, byte[] arg2, byte[] arg3, byte[] arg4) {
		try {
			cipher.setRecipientKeyInfo(new KeyInfo(arg1 != null ? arg1.clone() : null, arg2 != null ? arg2.clone() : null, arg3 != null ? arg3.clone() : null, arg4 != null ? arg4.clone() : null));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public byte[] getTrailerBytes() {
		// Trailer accessors call the same KeyInfo methods as the Header ones, only on the object
		// returned by getRecipientKeyInfo.
		return cipher.getRecipientKeyInfo().getHeaderBytes();
	}
	
	public void setTrailerBytes(byte[] bytes) {
		try {
			cipher.getRecipientKeyInfo().setHeaderBytes(bytes != null ? bytes.clone() : null);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setTrailerBytesRange(byte[] bytes, int offset, int len) {
		try {
			cipher.getRecipientKeyInfo().setHeaderBytes(ByteUtils.copyRange(bytes, offset, len));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setTrailerText(String text) {
		try {
			// The same default-charset encoding and the same untranslated NullPointerException on
			// null text as setHeaderText.
			cipher.getRecipientKeyInfo().setHeaderBytes(text.getBytes());
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public byte[] getTrailerRawBytes() {
		return cipher.getRecipientKeyInfo().getHeaderRawBytes();
	}
	
	public void setTrailerRawBytes(byte[] bytes) {
		try {
			cipher.getRecipientKeyInfo().setHeaderRawBytes(bytes != null ? bytes.clone() : null);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setTrailerRawBytesRange(byte[] bytes, int offset, int len) {
		try {
			cipher.getRecipientKeyInfo().setHeaderRawBytes(ByteUtils.copyRange(bytes, offset, len));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setTrailerRawText(String text) {
		try {
			cipher.getRecipientKeyInfo().setHeaderRawBytes(text.getBytes());
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public String getTrailerString() {
		return cipher.getRecipientKeyInfo().getHeaderString();
	}
	
	public void setTrailerStringValue(String text) {
		try {
			cipher.getRecipientKeyInfo().setHeaderStringValue(text);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public String getTrailerLabel() {
		return cipher.getRecipientKeyInfo().getHeaderLabel();
	}
	
	public void setTrailerLabel(String text) {
		try {
			cipher.getRecipientKeyInfo().setHeaderLabel(text);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public byte[] getTrailerDigest() {
		return cipher.getRecipientKeyInfo().getHeaderDigest();
	}
	
	public void setTrailerDigest(byte[] bytes) {
		try {
			cipher.getRecipientKeyInfo().setHeaderDigest(bytes != null ? bytes.clone() : null);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setTrailerDigestRange(byte[] bytes, int offset, int len) {
		try {
			cipher.getRecipientKeyInfo().setHeaderDigest(ByteUtils.copyRange(bytes, offset, len));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setTrailerDigestText(String text) {
		try {
			cipher.getRecipientKeyInfo().setHeaderDigest(text.getBytes());
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public byte[] getTrailerSignature() {
		return cipher.getRecipientKeyInfo().getHeaderSignature();
	}
	
	public void setTrailerSignature(byte[] bytes) {
		try {
			cipher.getRecipientKeyInfo().setHeaderSignature(bytes != null ? bytes.clone() : null);
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setTrailerSignatureRange(byte[] bytes, int offset, int len) {
		try {
			cipher.getRecipientKeyInfo().setHeaderSignature(ByteUtils.copyRange(bytes, offset, len));
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
	public void setTrailerSignatureText(String text) {
		try {
			cipher.getRecipientKeyInfo().setHeaderSignature(text.getBytes());
		}
		catch (KeyFormatException kfe) {
			throw new ProcessingException(kfe);
		}
	}
	
}
