package BelraNia;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends one message over SMTP: the header block, a blank line, the message text and then the
 * body file, if one is set. The mail server is a setting; nothing is sent without it.
 */
abstract class MailSenderBase {
	protected final Object owner;
	protected final Object lock;
	protected TextCodec charset = new TextCodec("UTF-8");
	protected byte[] emptyText = new byte[0];
	protected byte[] lastPacket = null;
	protected TransferMeter[] transferMeters = {new TransferMeter(), new TransferMeter()};

	private String mailServer = "";
	private int mailPort = 25;
	private String from = "";
	private String sendTo = "";
	private String subject = "";
	private String messageText = "";
	private String bodyFile = "";
	private int timeout = 60;
	private boolean busy = false;
	private Socket socket;

	MailSenderBase(Object owner, Object syncLock) {
		this.owner = owner;
		this.lock = syncLock != null ? syncLock : new Object();
	}

	public void setMailServer(String mailServer) {
		this.mailServer = mailServer == null ? "" : mailServer.trim();
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public void setFrom(String from) {
		this.from = from == null ? "" : from;
	}

	/** Recipients separated by commas. */
	public void setSendTo(String sendTo) {
		this.sendTo = sendTo == null ? "" : sendTo;
	}

	public void setSubject(String subject) {
		this.subject = subject == null ? "" : subject;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String text) throws DecompressException {
		messageText = text == null ? "" : text;
	}

	public void setBodyFile(String path) {
		bodyFile = path == null ? "" : path;
	}

	/** The header block of the message, each line ending in CRLF. */
	public String getMessageHeaders() {
		return "From: " + from + "\r\nTo: " + sendTo + "\r\nSubject: " + subject + "\r\n";
	}

	/** Runs a configuration request "Name[index]=value" and returns the value of a query. */
	public String config(String request) throws DecompressException {
		return handleConfig(new ConfigRequest(request));
	}

	protected String handleConfig(ConfigRequest cmd) throws DecompressException {
		if (cmd.isNamed("Charset")) {
			if (cmd.isQuery()) {
				return charset.getName();
			}
			charset = new TextCodec(cmd.getString());
			return "";
		}
		throw new DecompressException(101, "Unknown configuration setting: " + cmd.getName());
	}

	/** Resets the settings and the message. */
	public void resetState() {
		mailServer = "";
		mailPort = 25;
		from = "";
		sendTo = "";
		subject = "";
		charset = new TextCodec("UTF-8");
		clearData();
	}

	protected void clearData() {
		messageText = "";
		bodyFile = "";
	}

	public void send() throws DecompressException {
		synchronized (lock) {
			prepare();
		}
		runCommand(3);
	}

	public void interrupt() throws DecompressException {
		abort();
	}

	public boolean isIdle() {
		return !busy;
	}

	public void shutdown(boolean force) {
		abort();
	}

	/** Checks the settings a send needs and starts the transfer meters afresh. */
	protected void prepare() throws DecompressException {
		if (mailServer.length() == 0) {
			throw new DecompressException(118, "MailServer is not set.");
		}
		if (sendTo.trim().length() == 0) {
			throw new DecompressException(118, "SendTo is not set.");
		}
		for (TransferMeter m : transferMeters) {
			m.start(0);
		}
	}

	/** Command 3 delivers the message. */
	protected void runCommand(int command) throws DecompressException {
		if (command != 3) {
			throw new DecompressException(101, "Unknown command: " + command);
		}
		busy = true;
		try {
			deliver();
		} catch (IOException e) {
			DecompressException err = new DecompressException(119, DecompressException.describe(e), e);
			reportError(err);
			throw err;
		} catch (DecompressException e) {
			reportError(e);
			throw e;
		} finally {
			abort();
			busy = false;
		}
	}

	/** Closes the connection, which ends a send in progress. */
	protected void abort() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	protected void reportError(Exception e) {
		onError(e instanceof DecompressException ? ((DecompressException) e).getCode() : 0, DecompressException.describe(e));
	}

	private void deliver() throws IOException {
		Socket s = new Socket();
		socket = s;
		s.connect(new InetSocketAddress(mailServer, mailPort), timeout * 1000);
		s.setSoTimeout(timeout * 1000);
		onConnectionStatus(1, "Connected to " + mailServer + ".");
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
		OutputStream out = s.getOutputStream();
		reply(in, 220);
		command(out, in, "HELO " + InetAddress.getLocalHost().getHostName(), 250);
		command(out, in, "MAIL FROM:<" + from + ">", 250);
		for (String to : sendTo.split(",")) {
			if (to.trim().length() > 0) {
				command(out, in, "RCPT TO:<" + to.trim() + ">", 250);
			}
		}
		command(out, in, "DATA", 354);
		byte[] head = charset.encode(getMessageHeaders() + "\r\n" + messageText);
		java.io.File body = bodyFile.length() > 0 ? new java.io.File(bodyFile) : null;
		long total = head.length + (body != null ? body.length() : 0);
		transferMeters[0].start(total);
		onStartTransfer(0);
		DotStuffer data = new DotStuffer(out);
		long[] sent = {0};
		sendData(data, head, head.length, sent);
		if (body != null) {
			try (InputStream file = new FileInputStream(body)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = file.read(buf)) > 0) {
					sendData(data, buf, n, sent);
				}
			}
		}
		data.end();
		onEndTransfer(0);
		reply(in, 250);
		command(out, in, "QUIT", 221);
		onConnectionStatus(2, "Disconnected.");
	}

	private void sendData(DotStuffer data, byte[] b, int len, long[] sent) throws IOException {
		data.write(b, len);
		sent[0] += len;
		byte[] packet = new byte[len];
		System.arraycopy(b, 0, packet, 0, len);
		onTransfer(0, sent[0], packet);
	}

	private void command(OutputStream out, BufferedReader in, String line, int expected) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		reply(in, expected);
	}

	/** Reads a (possibly multi-line) reply; a code other than expected (or 251 for 250) fails. */
	private void reply(BufferedReader in, int expected) throws IOException {
		String line;
		do {
			line = in.readLine();
			if (line == null || line.length() < 3) {
				throw new IOException("Connection closed by the mail server.");
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		String code = line.substring(0, 3);
		String text = line.length() > 4 ? line.substring(4) : "";
		onResponse(line, 0, code, text);
		int value;
		try {
			value = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			throw new IOException("Invalid reply: " + line);
		}
		if (value != expected && !(expected == 250 && value == 251)) {
			throw new DecompressException(value, "Mail server error: " + line);
		}
	}

	/** Doubles a dot at the start of a line and ends the data with CRLF.CRLF. */
	private static final class DotStuffer {
		private final OutputStream out;
		private int last1 = '\n';
		private int last2 = '\r';

		DotStuffer(OutputStream out) {
			this.out = out;
		}

		void write(byte[] b, int len) throws IOException {
			for (int i = 0; i < len; i++) {
				if (b[i] == '.' && last1 == '\n' && last2 == '\r') {
					out.write('.');
				}
				out.write(b[i]);
				last2 = last1;
				last1 = b[i];
			}
		}

		void end() throws IOException {
			if (!(last1 == '\n' && last2 == '\r')) {
				out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
			out.write(".\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
	}

	public void onResponse(String msg, int transfered, String responseCode, String responseText) {
	}

	public void onError(int phase, String error) {
	}

	public void onEndTransfer(int transfered) {
	}

	public void onTransfer(int dataLength, long totalSize, byte[] packetData) {
	}

	public void onStartTransfer(int transfered) {
	}

	public void onConnectionStatus(int phase, String msg) {
	}
}
