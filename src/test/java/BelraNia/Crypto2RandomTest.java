package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Crypto2RandomTest {

	/**
	 * ISAAC with an all-zero seed: the second block of results is the reference randvect output
	 * (f650e4c8 e448e96d ...); results are handed out from the end of each block.
	 */
	@Test
	void isaacMatchesTheReferenceVector() {
		RandomGenerator r = new RandomGenerator();
		r.setAlgorithmName("isaac");
		r.setMode(1);
		r.setInput(new byte[8]);
		r.setKeySize(2048 - 32);
		r.initialize();
		r.update();
		String out = r.getOutputString("");
		assertEquals("46CA4F9AD8370487EDEC154A433F1AFBF5FAD54F98DB2FB4E448E96DF650E4C8",
				out.substring(out.length() - 64));
		assertEquals(16, r.getIV().length);
	}

	@Test
	void unknownAlgorithmNameIsRefused() {
		RandomGenerator r = new RandomGenerator();
		assertThrows(CryptoRuntimeException.class, () -> r.setAlgorithmName("mt19937"));
		assertEquals("ISAAC", r.getAlgorithmName());
	}
}
