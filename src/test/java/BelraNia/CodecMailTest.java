package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodecMailTest {

	/** Accepts one SMTP session on 127.0.0.1 and keeps the DATA it received. */
	static class SmtpStandIn extends Thread {
		final ServerSocket server;
		final StringBuilder data = new StringBuilder();

		SmtpStandIn() throws Exception {
			server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			start();
		}

		public void run() {
			try (Socket s = server.accept(); ServerSocket ss = server) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				OutputStream out = s.getOutputStream();
				out.write("220 ready\r\n".getBytes());
				String line;
				while ((line = in.readLine()) != null) {
					if (line.equals("DATA")) {
						out.write("354 go\r\n".getBytes());
						while (!(line = in.readLine()).equals(".")) {
							data.append(line).append('\n');
						}
						out.write("250 queued\r\n".getBytes());
					} else if (line.equals("QUIT")) {
						out.write("221 bye\r\n".getBytes());
						return;
					} else {
						out.write("250 ok\r\n".getBytes());
					}
				}
			} catch (Exception e) {
				data.append("ERROR ").append(e);
			}
		}
	}

	static MailMessage message(SmtpStandIn smtp) {
		MailMessage mail = new MailMessage(null, null);
		mail.setMailServer("127.0.0.1");
		mail.setMailPort(smtp.server.getLocalPort());
		mail.setFrom("a@example.com");
		mail.setSendTo("b@example.com");
		mail.setSubject("Hi");
		return mail;
	}

	@Test
	void attachmentsMakeMultipartMessageWithBaseNames(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("report.txt");
		Files.writeString(file, "attached data");
		SmtpStandIn smtp = new SmtpStandIn();
		MailMessage mail = message(smtp);
		mail.setMessageText("caf\u00e9 .dot");
		mail.addFile(file.toString());
		assertEquals("text/plain", mail.config("AttachmentType[0]"));
		assertEquals("1", mail.config("MessageTextEncoding"));
		mail.config("OverrideFilename=true");
		mail.send();
		smtp.join(5000);
		String sent = smtp.data.toString();
		assertTrue(sent.contains("Content-Type: multipart/mixed; boundary="), sent);
		assertTrue(sent.contains("This is a message encoded in MIME format."), sent);
		assertTrue(sent.contains("Content-Type: text/plain; charset=\"UTF-8\"\nContent-Transfer-Encoding: quoted-printable"), sent);
		assertTrue(sent.contains("caf=C3=A9 .dot"), sent);
		assertTrue(sent.contains("filename=\"report.txt\""), sent);
		assertTrue(sent.contains("YXR0YWNoZWQgZGF0YQ=="), sent);
		assertTrue(mail.isIdle());
	}

	@Test
	void plainTextWithoutAttachmentsAndForcedJisEncoding() throws Exception {
		SmtpStandIn smtp = new SmtpStandIn();
		MailMessage mail = message(smtp);
		mail.setMessageText(".hello");
		mail.send();
		smtp.join(5000);
		String sent = smtp.data.toString();
		assertFalse(sent.contains("MIME-Version"), sent);
		assertTrue(sent.endsWith("\n..hello\n"), sent);

		// ISO-2022-JP text ignores MessageTextEncoding and goes as 7bit
		SmtpStandIn smtp2 = new SmtpStandIn();
		MailMessage jis = message(smtp2);
		jis.config("Charset=ISO-2022-JP");
		jis.config("MessageTextEncoding=2");
		jis.setMessageText("x");
		jis.attach(new MailAttachment("a.bin", "", new java.io.ByteArrayInputStream(new byte[] {1}), ""));
		jis.send();
		smtp2.join(5000);
		assertTrue(smtp2.data.toString().contains("charset=\"ISO-2022-JP\"\nContent-Transfer-Encoding: 7bit\n\nx\n"), smtp2.data.toString());
		jis.setMailServer("");
		assertThrows(DecompressException.class, () -> jis.config("NoSuchSetting"));
		assertThrows(DecompressException.class, jis::send);
	}
}
