package BelraNia;

import java.io.IOException;

/**
 * One MIME body part: its data, content type, parameters and transfer encoding
 * (0 7bit, 1 quoted-printable, 2 base64, 3 8bit, 4 binary).
 */
class TextPart {
	protected byte[] data = new byte[0];
	protected String contentType = "";
	protected String parameters = "";
	protected int encoding = 0;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType == null ? "" : contentType;
	}

	public int getEncoding() {
		return encoding;
	}

	public void setEncoding(int encoding) throws DecompressException {
		if (encoding < 0 || encoding > 4) {
			throw new DecompressException(101, "Invalid encoding: " + encoding);
		}
		this.encoding = encoding;
	}

	/** The raw (not yet encoded) data of the part. */
	byte[] getData() throws IOException {
		return data;
	}

	/** Extra header lines of the part, each ending in CRLF. */
	String getExtraHeaders() {
		return "";
	}
}
