package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class CodecDnsTest {

	static class Records implements MxListener {
		final List<String> seen = new ArrayList<>();
		public void onMxRecord(int id, String domain, String server, int pref, int ttl, int status, String desc, boolean remove) {
			seen.add(domain + " " + server + " " + pref + " " + ttl + " " + status);
		}
		public void onError(int code, String desc) {
			seen.add("error " + code);
		}
	}

	static void mx(ByteArrayOutputStream out, int pref, byte[] name) {
		// name pointer to the question name (offset 12), type MX, class IN, TTL 300, rdata
		out.writeBytes(new byte[] {(byte) 0xC0, 12, 0, 15, 0, 1, 0, 0, 1, 44, 0, (byte) (2 + name.length), 0, (byte) pref});
		out.writeBytes(name);
	}

	@Test
	void mxQueryIsEncodedAndLowestPreferenceWins() throws Exception {
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			Records records = new Records();
			DnsMxQuery query = new DnsMxQuery(records, null);
			query.setDnsServer("127.0.0.1");
			query.setDnsPort(server.getLocalPort());
			byte[][] received = new byte[1][];
			Thread dns = new Thread(() -> {
				try {
					DatagramPacket p = new DatagramPacket(new byte[512], 512);
					server.receive(p);
					byte[] q = Arrays.copyOf(p.getData(), p.getLength());
					received[0] = q;
					ByteArrayOutputStream r = new ByteArrayOutputStream();
					r.writeBytes(Arrays.copyOf(q, q.length));
					byte[] head = r.toByteArray();
					head[2] = (byte) 0x81;
					head[3] = (byte) 0x80;
					head[7] = 2; // two answers
					r.reset();
					r.writeBytes(head);
					// second server: "mx2" + pointer to the question name
					mx(r, 20, new byte[] {3, 'm', 'x', '2', (byte) 0xC0, 12});
					mx(r, 10, new byte[] {3, 'm', 'x', '1', (byte) 0xC0, 12});
					byte[] reply = r.toByteArray();
					server.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			dns.start();
			query.sendQuery("someone@example.com");
			dns.join(5000);
			// the first matching record already releases sendQuery; the status is set after the loop
			for (int i = 0; i < 200 && !"OK".equals(query.getStatusText()); i++) {
				Thread.sleep(10);
			}

			byte[] expected = {0, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0,
					7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 3, 'c', 'o', 'm', 0, 0, 15, 0, 1};
			assertArrayEquals(expected, received[0]);
			assertEquals("mx1.example.com", query.getResponseName());
			assertEquals("OK", query.getStatusText());
			assertEquals(List.of("example.com mx2.example.com 20 300 0", "example.com mx1.example.com 10 300 0"), records.seen);
			assertEquals(2, query.getRequestId());
			assertTrue(query.isIdle());
			query.sendQuery(null);
			assertFalse(query.isActive());
		}
	}

	@Test
	void errorReplyAndRequestIdRange() {
		Records records = new Records();
		DnsMxQuery query = new DnsMxQuery(records, null);
		byte[] reply = {0, 5, (byte) 0x81, (byte) 0x83, 0, 1, 0, 0, 0, 0, 0, 0, 1, 'x', 0, 0, 15, 0, 1};
		query.parseResponse(reply, "127.0.0.1", 53);
		assertEquals("Name error", query.getStatusText());
		assertEquals(List.of("x  0 0 3"), records.seen);
		assertEquals(202, assertThrows(DecompressException.class, () -> query.setRequestId(32768)).getCode());
		// no server given: nothing is sent anywhere
		assertThrows(DecompressException.class, () -> query.sendQuery("example.com"));
		assertTrue(query.isIdle());
		query.sendQuery("");
	}
}
