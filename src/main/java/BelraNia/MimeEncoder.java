package BelraNia;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

/**
 * Builds a MIME body from its parts. Part mode 1 gives multipart/mixed with every part; part mode
 * 0 sends part 0 alone. Output mode 3 writes the body to the output file, any other mode keeps it
 * in memory. The headers that go with the body are ready after encode (getHeaders encodes first
 * when needed).
 */
class MimeEncoder {
	private final Object owner;
	private final Object lock;
	private Vector parts = new Vector();
	private int maxLineLength = 76;
	private int partMode = 0;
	private int outputMode = 0;
	private String outputFile = "";
	private String headers = null;
	private byte[] encodedData = new byte[0];
	private static int boundaryCount = 0;

	MimeEncoder(Object owner, Object lock) {
		this.owner = owner;
		this.lock = lock != null ? lock : this;
	}

	public void setMaxLineLength(int length) {
		maxLineLength = length;
	}

	/** The parts; a caller changing them makes the next getHeaders encode again. */
	public Vector getParts() {
		headers = null;
		return parts;
	}

	public void setPartMode(int mode) {
		partMode = mode;
		headers = null;
	}

	public void setOutputMode(int mode) {
		outputMode = mode;
		headers = null;
	}

	/** The output file path, as UTF-8 bytes. */
	public void setOutputFile(byte[] path) {
		outputFile = new String(path, StandardCharsets.UTF_8);
		headers = null;
	}

	public void dispose() {
		parts.clear();
		encodedData = new byte[0];
		headers = null;
	}

	private TextPart part(int i) throws DecompressException {
		if (i < 0 || i >= parts.size()) {
			throw new DecompressException(101, "Invalid part index: " + i);
		}
		headers = null;
		return (TextPart) parts.get(i);
	}

	public byte[] getPartData(int i) throws DecompressException {
		return part(i).data;
	}

	public void setPartData(int i, byte[] data) throws DecompressException {
		part(i).data = data == null ? new byte[0] : data;
	}

	public void setPartEncoding(int i, int encoding) throws DecompressException {
		part(i).setEncoding(encoding);
	}

	public void setPartParameters(int i, String parameters) throws DecompressException {
		part(i).parameters = parameters == null ? "" : parameters;
	}

	public void setPartContentType(int i, String contentType) throws DecompressException {
		part(i).setContentType(contentType);
	}

	public String getHeaders() throws DecompressException {
		if (headers == null) {
			encode();
		}
		return headers;
	}

	/** The body of the last encode in memory (empty when it went to a file). */
	public byte[] getEncodedData() {
		return encodedData;
	}

	public void encode() throws DecompressException {
		synchronized (lock) {
			if (parts.size() == 0) {
				throw new DecompressException(101, "No parts to encode.");
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			StringBuilder head = new StringBuilder("MIME-Version: 1.0\r\n");
			try {
				if (partMode == 1) {
					String boundary = "----=_Part_" + (++boundaryCount) + "_" + Long.toHexString(System.nanoTime());
					head.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n");
					for (int i = 0; i < parts.size(); i++) {
						TextPart p = (TextPart) parts.get(i);
						write(body, "--" + boundary + "\r\n" + partHeaders(p) + "\r\n");
						body.write(encodePart(p));
						write(body, "\r\n");
					}
					write(body, "--" + boundary + "--\r\n");
				} else {
					TextPart p = (TextPart) parts.get(0);
					head.append(partHeaders(p));
					body.write(encodePart(p));
				}
			} catch (IOException e) {
				throw new DecompressException(304, DecompressException.describe(e), e);
			}
			if (outputMode == 3) {
				try (OutputStream out = new FileOutputStream(outputFile)) {
					body.writeTo(out);
				} catch (IOException e) {
					throw new DecompressException(304, "Cannot write \"" + outputFile + "\": " + DecompressException.describe(e), e);
				}
				encodedData = new byte[0];
			} else {
				encodedData = body.toByteArray();
			}
			headers = head.toString();
		}
	}

	private static void write(ByteArrayOutputStream out, String s) {
		out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static final String[] ENCODINGS = {"7bit", "quoted-printable", "base64", "8bit", "binary"};

	private String partHeaders(TextPart p) {
		String type = p.contentType.length() == 0 ? "text/plain" : p.contentType;
		return "Content-Type: " + type + (p.parameters.length() > 0 ? "; " + p.parameters : "") + "\r\n"
				+ "Content-Transfer-Encoding: " + ENCODINGS[p.encoding] + "\r\n"
				+ p.getExtraHeaders();
	}

	private byte[] encodePart(TextPart p) throws IOException {
		byte[] data = p.getData();
		if (p.encoding == 2) {
			return Base64.getMimeEncoder().encode(data);
		}
		if (p.encoding == 1) {
			return quotedPrintable(data);
		}
		return data;
	}

	/**
	 * Line breaks stay; '=', controls and bytes above 126 become =XX, as do spaces and tabs
	 * before a line break; lines longer than the maximum get soft breaks.
	 */
	private byte[] quotedPrintable(byte[] data) {
		StringBuilder out = new StringBuilder();
		int lineLength = 0;
		for (int i = 0; i < data.length; i++) {
			int b = data[i] & 0xff;
			if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
				out.append("\r\n");
				lineLength = 0;
				i++;
				continue;
			}
			boolean endOfLine = i + 1 == data.length || (data[i + 1] == '\r');
			String piece;
			if ((b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !endOfLine)) {
				piece = String.valueOf((char) b);
			} else {
				piece = String.format("=%02X", b);
			}
			if (lineLength + piece.length() > maxLineLength - 1) {
				out.append("=\r\n");
				lineLength = 0;
			}
			out.append(piece);
			lineLength += piece.length();
		}
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
