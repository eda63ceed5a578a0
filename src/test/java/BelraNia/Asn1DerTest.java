package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class Asn1DerTest {

	private static byte[] reencode(CodecBase element) {
		DerWriter out = new DerWriter();
		element.encode(out);
		return out.toByteArray();
	}

	@Test
	void integersMatchTheJdksTwosComplement() {
		for (int v : new int[] { 0, 127, 128, -1, -128, -129, 65535, Integer.MIN_VALUE }) {
			AsnInteger i = new AsnInteger();
			i.value = v;
			byte[] body = BigInteger.valueOf(v).toByteArray();
			byte[] expected = new byte[body.length + 2];
			expected[0] = 2;
			expected[1] = (byte) body.length;
			System.arraycopy(body, 0, expected, 2, body.length);
			assertArrayEquals(expected, reencode(i), "value " + v);
			AsnInteger back = new AsnInteger();
			back.decode(expected);
			assertEquals(v, back.value);
		}
	}

	@Test
	void rsaKeysFromTheJdkDecodeAndReencodeUnchanged() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		java.security.KeyPair kp = g.generateKeyPair();

		// SubjectPublicKeyInfo: AlgorithmIdentifier {rsaEncryption, NULL} and a BIT STRING.
		byte[] spki = kp.getPublic().getEncoded();
		PairSequenceCoder pair = new PairSequenceCoder();
		pair.decode(spki);
		assertArrayEquals(spki, reencode(pair));
		AlgorithmIdentifierCoder alg = new AlgorithmIdentifierCoder();
		alg.decode(reencode(pair.head));
		assertEquals("1.2.840.113549.1.1.1", alg.algorithm.value);
		AlgorithmIdentifierCoder fresh = new AlgorithmIdentifierCoder();
		fresh.algorithm.value = "1.2.840.113549.1.1.1";
		assertArrayEquals(reencode(pair.head), reencode(fresh));

		// PKCS#8 wraps the PKCS#1 RSAPrivateKey (version and eight integers) in an OCTET STRING.
		byte[] pkcs8 = kp.getPrivate().getEncoded();
		CodecBase outer = new CodecBase();
		outer.decode(pkcs8);
		CodecBase version = new CodecBase();
		int pos = version.decode(outer.content, 0);
		CodecBase algId = new CodecBase();
		pos = algId.decode(outer.content, pos);
		CodecBase octets = new CodecBase();
		octets.decode(outer.content, pos);
		CipherChain rsa = new CipherChain();
		rsa.decode(octets.content);
		assertTrue(rsa.decoded);
		assertEquals(0, rsa.stageOne.value);
		assertEquals(((java.security.interfaces.RSAPrivateCrtKey) kp.getPrivate()).getModulus(), new BigInteger(rsa.stageTwo.content));
		assertFalse(rsa.gate.isPresent());
		assertArrayEquals(octets.content, reencode(rsa));
	}

	@Test
	void ecAlgorithmIdentifierMatchesTheJdk() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(new ECGenParameterSpec("secp256r1"));
		byte[] spki = g.generateKeyPair().getPublic().getEncoded();
		AlgorithmIdentifierCoder alg = new AlgorithmIdentifierCoder();
		alg.algorithm.value = "1.2.840.10045.2.1";
		alg.parameters = new Asn1ObjectIdentifier("1.2.840.10045.3.1.7");
		alg.parameters.setPresent(true);
		byte[] mine = reencode(alg);
		assertArrayEquals(Arrays.copyOfRange(spki, 2, 2 + mine.length), mine);

		PairSequenceCoder pair = new PairSequenceCoder();
		pair.decode(spki);
		AlgorithmIdentifierCoder back = new AlgorithmIdentifierCoder();
		back.decode(reencode(pair.head));
		assertEquals("1.2.840.10045.3.1.7", ((Asn1ObjectIdentifier) back.parameters).value);
	}

	@Test
	void pssParametersFromTheJdk() throws Exception {
		AlgorithmParameters p = AlgorithmParameters.getInstance("RSASSA-PSS");
		p.init(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
		PssDecryptFilter alg = new PssDecryptFilter();
		DerWriter w = new DerWriter();
		w.write(new Asn1ObjectIdentifier("1.2.840.113549.1.1.10").getEncoded());
		w.write(p.getEncoded());
		w.wrap(0x30);
		alg.decode(w.toByteArray());
		Pbkdf2Parameters pss = (Pbkdf2Parameters) alg.filter;
		assertEquals("2.16.840.1.101.3.4.2.1", pss.hashAlgorithm.algorithm.value);
		assertEquals("2.16.840.1.101.3.4.2.1", pss.maskGenAlgorithm.hashAlgorithm.algorithm.value);
		assertEquals(32, pss.saltLength.value);
		assertEquals(1, pss.trailerField.value);
		// A negative salt length takes the digest size of the hash.
		assertEquals(48, new ContextKeyBlock("2.16.840.1.101.3.4.2.2", "2.16.840.1.101.3.4.2.2", -1).sizeField.value);
	}

	@Test
	void setOfAttributeValuesRejectsOtherElements() {
		SetOfAttributeValues rdn = new SetOfAttributeValues();
		SequenceValue atv = new SequenceValue();
		atv.id.value = "2.5.4.3";
		atv.value = new CodecBase();
		atv.value.setTag(0x0c);
		atv.value.content = "x".getBytes();
		rdn.elements.add(atv);
		RdnSequence name = new RdnSequence();
		name.elements.add(rdn);
		byte[] der = reencode(name);
		// 30 0c 31 0a 30 08 06 03 55 04 03 0c 01 78
		assertArrayEquals(new byte[] { 0x30, 0x0c, 0x31, 0x0a, 0x30, 0x08, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0c, 0x01, 0x78 }, der);
		RdnSequence back = new RdnSequence();
		back.decode(der);
		assertEquals("2.5.4.3", ((SequenceValue) ((SetOfAttributeValues) back.elements.get(0)).elements.get(0)).id.value);

		rdn.elements.add(new AsnInteger());
		DecompressException e = assertThrows(DecompressException.class, () -> reencode(rdn));
		assertEquals(222, e.getCode());
	}
}
