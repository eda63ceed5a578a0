package BelraNia;

import java.nio.charset.StandardCharsets;

/**
 * A growable byte buffer that can also be read and written as text.
 */
class KeyBuffer {
	private byte[] data = new byte[0];

	public void setBytes(byte[] bytes) {
		data = bytes == null ? new byte[0] : bytes.clone();
	}

	public byte[] getBytes() {
		return data.clone();
	}

	public void append(byte[] bytes) {
		byte[] r = new byte[data.length + bytes.length];
		System.arraycopy(data, 0, r, 0, data.length);
		System.arraycopy(bytes, 0, r, data.length, bytes.length);
		data = r;
	}

	public void clear() {
		data = new byte[0];
	}

	public int length() {
		return data.length;
	}

	public String getText() {
		return new String(data, StandardCharsets.UTF_8);
	}

	public void setText(String text) {
		data = text.getBytes(StandardCharsets.UTF_8);
	}

	public void trim() {
		setText(getText().trim());
	}

	public boolean startsWith(String prefix) {
		return getText().startsWith(prefix);
	}

	public int indexOf(String text) {
		return getText().indexOf(text);
	}
}
