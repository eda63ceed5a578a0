package BelraNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * A file (or stream) sent as an attachment part. The name in its headers is the file name as
 * given unless another is set.
 */
class MailAttachment extends TextPart {
	private final String path;
	private String fileName;
	private final InputStream stream;

	MailAttachment(String path, String fileName, InputStream stream, String contentType) {
		this.path = path == null ? "" : path;
		this.fileName = fileName == null || fileName.length() == 0 ? this.path : fileName;
		this.stream = stream;
		this.encoding = 2;
		String type = contentType;
		if (type == null || type.length() == 0) {
			type = URLConnection.guessContentTypeFromName(getBaseName());
		}
		this.contentType = type == null ? "application/octet-stream" : type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The file name without its directories. */
	public String getBaseName() {
		return new File(path.replace('\\', '/')).getName();
	}

	@Override
	byte[] getData() throws IOException {
		try (InputStream in = stream != null ? stream : new FileInputStream(path)) {
			return in.readAllBytes();
		}
	}

	@Override
	String getExtraHeaders() {
		return "Content-Disposition: attachment; filename=\"" + fileName + "\"\r\n";
	}
}
