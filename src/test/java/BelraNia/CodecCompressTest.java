package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class CodecCompressTest {

	static final byte[] TEXT = "the quick brown fox jumps over the lazy dog; the quick brown fox again"
			.repeat(60).getBytes(StandardCharsets.US_ASCII);

	static class Sink implements ByteSink {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean completed;
		public void write(byte[] b, int off, int len) { out.write(b, off, len); }
		public void write(byte b) { out.write(b); }
		public void flush() { }
		public void complete() { completed = true; }
	}

	static byte[] inflate(byte[] raw) throws Exception {
		Inflater inf = new Inflater(true);
		inf.setInput(raw);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = inf.inflate(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Bit-by-bit CRC step, written from the polynomial, not from the table. */
	static int crcStep(int crc, byte b) {
		crc ^= b & 0xff;
		for (int k = 0; k < 8; k++) {
			crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
		}
		return crc;
	}

	@Test
	void crc32MatchesJdkAndStreamChecksAtClose() throws IOException {
		int reg = -1;
		for (byte b : TEXT) {
			reg = Crc32.update(reg, b);
		}
		CRC32 jdk = new CRC32();
		jdk.update(TEXT);
		assertEquals((int) jdk.getValue(), ~reg);

		byte[] buf = new byte[TEXT.length];
		CrcCheckingInputStream good = new CrcCheckingInputStream(new ByteArrayInputStream(TEXT), (int) jdk.getValue(), true);
		assertEquals(TEXT.length, good.read(buf, 0, buf.length));
		good.close();

		CrcCheckingInputStream bad = new CrcCheckingInputStream(new ByteArrayInputStream(TEXT), 12345, true);
		bad.read(buf, 0, 10);
		DecompressException e = assertThrows(DecompressException.class, bad::close);
		assertEquals(127, e.getCode());
		// without checking a wrong CRC passes
		new CrcCheckingInputStream(new ByteArrayInputStream(TEXT), 12345, false).close();
	}

	@Test
	void zipCryptoKeystreamFollowsItsDefinition() {
		KeyStreamGenerator gen = new KeyStreamGenerator();
		int k0 = 0, k1 = 0, k2 = 0;
		byte[] input = "keystream".getBytes(StandardCharsets.US_ASCII);
		for (byte b : input) {
			int t = (k2 & 0xffff) | 2;
			assertEquals((byte) ((t * (t ^ 1)) >>> 8), gen.nextByte());
			gen.update(b);
			k0 = crcStep(k0, b);
			k1 = (k1 + (k0 & 0xff)) * 134775813 + 1;
			k2 = crcStep(k2, (byte) (k1 >>> 24));
		}
		int t = (k2 & 0xffff) | 2;
		assertEquals((byte) ((t * (t ^ 1)) >>> 8), gen.nextByte());
		assertEquals(gen.nextByte(), gen.nextByte());
	}

	@Test
	void deflateOutputInflatesWithJdk() throws Exception {
		Sink sink = new Sink();
		DeflateOutputFilter filter = new DeflateOutputFilter(sink);
		filter.setCompressionLevel(9);
		filter.write(TEXT, 0, TEXT.length);
		filter.finish();
		assertTrue(sink.completed);
		assertTrue(sink.out.size() < TEXT.length / 4);
		assertArrayEquals(TEXT, inflate(sink.out.toByteArray()));
	}

	@Test
	void syncFlushEndsWithEmptyStoredBlockAndInflates() throws Exception {
		Sink sink = new Sink();
		DeflateOutputFilter filter = new DeflateOutputFilter(sink);
		filter.write(TEXT, 0, 2500);
		filter.finishCompression();
		byte[] out = sink.out.toByteArray();
		int n = out.length;
		assertArrayEquals(new byte[] {0, 0, (byte) 0xff, (byte) 0xff}, java.util.Arrays.copyOfRange(out, n - 4, n));
		assertArrayEquals(java.util.Arrays.copyOf(TEXT, 2500), inflate(out));
	}

	@Test
	void encryptedDeflateDecryptsWithSameKeystream() throws Exception {
		Sink sink = new Sink();
		DeflateOutputFilter filter = new DeflateOutputFilter(sink);
		filter.cipher = new KeyStreamGenerator();
		filter.cipher.update((byte) 42);
		filter.write(TEXT, 0, TEXT.length);
		filter.finish();
		byte[] enc = sink.out.toByteArray();
		KeyStreamGenerator dec = new KeyStreamGenerator();
		dec.update((byte) 42);
		for (int i = 0; i < enc.length; i++) {
			enc[i] ^= dec.nextByte();
			dec.update(enc[i]);
		}
		assertArrayEquals(TEXT, inflate(enc));
	}

	/** Packs codes least significant bit first, as the .Z format stores them. */
	static byte[] packCodes(int width, int... codes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x1F);
		out.write(0x9D);
		out.write(0x80 | 16);
		long acc = 0;
		int bits = 0;
		for (int c : codes) {
			acc |= (long) c << bits;
			bits += width;
			while (bits >= 8) {
				out.write((int) acc & 0xff);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write((int) acc & 0xff);
		}
		return out.toByteArray();
	}

	@Test
	void lzwDecodesKnownStreamIncludingNotYetDefinedCode() throws IOException {
		// "ABABABA": A, B, 257 = "AB", 259 = "ABA" (used in the step that defines it)
		byte[] z = packCodes(9, 65, 66, 257, 259);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long[] lastRead = new long[1];
		LzwDecompressor.decompress(new ByteArrayInputStream(z), out, (data, name, read, pct) -> lastRead[0] = pct, z.length);
		assertEquals("ABABABA", out.toString(StandardCharsets.US_ASCII));
		assertEquals(100, lastRead[0]);

		byte[] badMagic = {0x1F, (byte) 0x8B, (byte) 0x90};
		assertEquals(102, assertThrows(DecompressException.class,
				() -> LzwDecompressor.decompress(new ByteArrayInputStream(badMagic), out, null, 0)).getCode());
		byte[] wide = {0x1F, (byte) 0x9D, (byte) 0x91};
		assertThrows(DecompressException.class,
				() -> LzwDecompressor.decompress(new ByteArrayInputStream(wide), out, null, 0));
	}

	@Test
	void minHeapExtractsInWeightOrder() {
		MinHeap heap = new MinHeap(new short[] {5, 0, 3, 9, 1}, 5);
		heap.insert(new HeapNode(2, 7));
		int[] order = new int[5];
		for (int i = 0; i < 5; i++) {
			order[i] = heap.extractMin().index;
		}
		assertArrayEquals(new int[] {4, 7, 2, 0, 3}, order);
		assertEquals(199, assertThrows(DecompressException.class, heap::extractMin).getCode());
		assertEquals(132, assertThrows(DecompressException.class, () -> new MinHeap(new short[] {0, 4}, 2)).getCode());
	}
}
