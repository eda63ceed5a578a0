package BelraNia;

import java.util.Base64;

/**
 * Base of the crypto components: settings by configuration request ("Name" queries, "Name=value"
 * sets), the text encoding, ASCII armor and the FIPS switch, messages to a listener.
 */
public abstract class ComponentBase {
	/** Set while a wrapper applies its defaults. */
	public boolean initializing;

	protected final Object owner;
	protected boolean fipsMode;
	protected boolean armored;
	protected String encoding = "UTF-8";

	protected ComponentBase(Object owner) {
		this.owner = owner;
	}

	/**
	 * Applies or queries one setting, e.g. "KeySize=2048" or "KeySize"; a query gives the value.
	 */
	public String config(String request) throws DecompressException {
		return processConfig(new ConfigRequest(request));
	}

	protected String processConfig(ConfigRequest request) throws DecompressException {
		if (request.isNamed("UseFIPSCompliantAPI")) {
			if (request.isQuery()) {
				return fipsMode + "";
			}
			fipsMode = request.getBoolean();
		} else if (request.isNamed("CodePage") || request.isNamed("Encoding")) {
			if (request.isQuery()) {
				return encoding;
			}
			encoding = request.getString();
		} else if (!request.isQuery()) {
			throw new DecompressException(101, "Unsupported configuration setting: " + request.getName());
		}
		return "";
	}

	public void setArmored(boolean armored) {
		this.armored = armored;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * The text's bytes in the component's encoding as base64, broken into 64-character lines when
	 * the component is armored.
	 */
	public String encodeText(String clearText) throws DecompressException {
		byte[] data = ByteUtils.decode(clearText == null ? "" : clearText, encoding);
		return (armored ? Base64.getMimeEncoder(64, "\r\n".getBytes()) : Base64.getEncoder()).encodeToString(data);
	}

	/** Drops the component's data. */
	public void dispose() throws DecompressException {
		clear();
	}

	protected abstract void clear() throws DecompressException;

	public abstract void fireMessage(int messageId, String message);
}
