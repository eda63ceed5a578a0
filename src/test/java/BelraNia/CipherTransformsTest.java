package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CipherTransformsTest {
	private static byte[] hex(String s) {
		return ByteUtils.decodeHex(s);
	}

	@Test
	void ideaDecryptorsMatchTheReferenceVector() throws Exception {
		byte[] key = hex("00010002000300040005000600070008");
		byte[] plain = hex("0000000100020003");
		byte[] cipher = hex("11FBED2B01986DE5");
		// ECB, no padding: the inverse subkeys
		assertArrayEquals(plain, new IdeaCipher(key, null, 2, 1, 64).process(cipher, 0, 8));
		assertArrayEquals(plain, new ShortTableDecoder(key, null, 2, 1, 64).process(cipher, 0, 8));
		// CFB: the forward function over the IV, so E(plain) is the keystream
		byte[] data = hex("0102030405060708");
		byte[] out = new IdeaCipher(key, plain, 4, 1, 64).process(data, 0, 8);
		for (int i = 0; i < 8; i++) assertEquals((byte) (data[i] ^ cipher[i]), out[i]);
		// CBC with PKCS7: a wrong final block is refused
		assertThrows(CryptoException.class, () -> new IdeaCipher(key, new byte[8], 1, 2, 64).process(cipher, 0, 8));
		assertThrows(CryptoException.class, () -> new IdeaCipher(key, null, 2, 1, 64).process(cipher, 0, 5));
		// BlockCipher.create("IDEA"): the vector in ECB, and CBC/CFB round trips with PKCS7
		BlockCipher idea = BlockCipher.create("IDEA");
		idea.setKey(key);
		idea.setIv(hex("0102030405060708"));
		SymmetricAlgorithm.configure(idea, 2);
		assertArrayEquals(cipher, java.util.Arrays.copyOf(idea.createEncryptor().process(plain, 0, 8), 8));
		byte[] text = "seventeen bytes!!".getBytes("US-ASCII");
		for (int mode : new int[] { 1, 4 }) {
			SymmetricAlgorithm.configure(idea, mode);
			byte[] enc = idea.createEncryptor().process(text, 0, text.length);
			assertArrayEquals(text, idea.createDecryptor().process(enc, 0, enc.length));
		}
	}

	@Test
	void teaFamilyDecryptorsMatchReferenceVectors() throws Exception {
		byte[] zeroKey = new byte[16];
		// XTEA and TEA, 32 cycles, zero key and zero plain text
		assertArrayEquals(new byte[8], new BlockModeEngine(zeroKey, null, 2, 1, 32, 1, 64).process(hex("DEE9D4D8F7131ED9"), 0, 8));
		assertArrayEquals(new byte[8], new BlockModeEngine(zeroKey, null, 2, 1, 32, 2, 64).process(hex("41EA3A0A94BAA940"), 0, 8));
		assertArrayEquals(new byte[8], new BlockCipherEngine(zeroKey, null, 2, 1, 32, 1).process(hex("DEE9D4D8F7131ED9"), 0, 8));
		// XXTEA on two words: the decryptor inverts the forward function
		byte[] key = hex("000102030405060708090A0B0C0D0E0F");
		int[] words = new int[4];
		BlockCipherCore.loadKey(key, words);
		byte[] block = hex("0123456789ABCDEF");
		BlockCipherCore.encryptBlock(block, words, 32, 0);
		assertArrayEquals(hex("0123456789ABCDEF"), new BlockModeEngine(key, null, 2, 1, 32, 0, 64).process(block, 0, 8));
	}

	@Test
	void chaChaTransformsMatchThePlatform() throws Exception {
		byte[] key = new byte[32];
		byte[] nonce = new byte[12];
		for (int i = 0; i < 32; i++) key[i] = (byte) (i * 3 + 1);
		for (int i = 0; i < 12; i++) nonce[i] = (byte) (i + 7);
		byte[] data = new byte[150];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		Cipher jdk = Cipher.getInstance("ChaCha20");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(nonce, 1));
		byte[] expected = jdk.doFinal(data);

		// pieces of 40 bytes continue the keystream mid-block
		KeystreamCipher ks = new KeystreamCipher(key, nonce, 1, 1, 1);
		byte[] out = new byte[150];
		ks.processInto(data, 0, 40, out, 0);
		ks.processInto(data, 40, 40, out, 40);
		System.arraycopy(ks.process(data, 80, 70), 0, out, 80, 70);
		assertArrayEquals(expected, out);

		assertArrayEquals(expected, new StreamCipherWrapper(nonce, key, 20, 12, 1).process(data, 0, data.length));
	}

	@Test
	void elGamalRoundTripAndKeyChecks() throws Exception {
		java.util.Random rnd = new java.util.Random(5);
		java.math.BigInteger p = java.math.BigInteger.probablePrime(512, rnd);
		java.math.BigInteger g = java.math.BigInteger.valueOf(3);
		java.math.BigInteger x = new java.math.BigInteger(500, rnd);
		ElGamalParameters key = new ElGamalParameters();
		key.p = CryptoUtils.toUnsignedBytes(p);
		key.g = CryptoUtils.toUnsignedBytes(g);
		key.y = CryptoUtils.toUnsignedBytes(g.modPow(x, p));
		key.x = CryptoUtils.toUnsignedBytes(x);
		ElGamalCipher cipher = new ElGamalCipher(true);
		cipher.setKeyParameters(key);
		assertEquals(512, cipher.getIndex());
		byte[] message = "secret".getBytes("UTF-8");
		byte[][] enc = cipher.encrypt(message);
		assertArrayEquals(message, cipher.decrypt(enc));
		// a public key alone cannot decrypt; a 256-bit prime is below the legal sizes
		key.x = null;
		ElGamalCipher pub = new ElGamalCipher();
		pub.setKeyParameters(key);
		assertThrows(CryptoException.class, () -> pub.decrypt(enc));
		key.p = CryptoUtils.toUnsignedBytes(java.math.BigInteger.probablePrime(256, rnd));
		assertThrows(CryptoException.class, () -> new ElGamalCipher(true).setKeyParameters(key));
	}
}
