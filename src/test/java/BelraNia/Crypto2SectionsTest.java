package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Crypto2SectionsTest {
	private static CodecBase element(int tag, byte... content) {
		CodecBase e = new CodecBase();
		e.tag = tag;
		e.content = content;
		return e;
	}

	@Test
	void sectionsRoundTripAndResumeOnPartialInput() {
		DnsMessageSections out = new DnsMessageSections(element(0x04, (byte) 9, (byte) 8, (byte) 7));
		out.headerSection = element(0x02, (byte) 1);
		out.questionSection = element(0x0C, "q".getBytes());
		byte[] wire = out.getEncoded();
		assertArrayEquals(new byte[] { 0x30, 11, 0x02, 1, 1, 0x0C, 1, 'q', 0x04, 3, 9, 8, 7 }, wire);

		DnsMessageSections in = new DnsMessageSections();
		assertEquals(wire.length, in.decode(wire, 0));
		assertTrue(in.decoded);
		assertArrayEquals("q".getBytes(), in.questionSection.content);
		assertArrayEquals(new byte[] { 9, 8, 7 }, in.answerSection.content);

		// the answer is cut short: decoding stops at it and the message stays incomplete
		byte[] partial = java.util.Arrays.copyOf(wire, wire.length - 2);
		DnsMessageSections cut = new DnsMessageSections();
		assertEquals(10, cut.decode(partial, 0)); // past the answer header, inside the answer
		assertFalse(cut.decoded);
		assertTrue(cut.questionSection.decoded);
	}
}
