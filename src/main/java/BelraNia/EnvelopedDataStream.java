/*
 * Decrypts a streamed PKCS #7 enveloped message. update parses incoming bytes with a ContentParser
 * built around this object, and write receives the encrypted content bytes. The first write picks
 * the matching RecipientEntry, unwraps the content key with a candidate's RSA private key and
 * builds a symmetric decryptor. Later writes stage data in a 64 KB buffer and decrypt it while
 * holding back a final block. finish flushes everything, requires the parser to have finished,
 * decrypts the held-back tail and emits it as the final chunk. Failures surface as
 * KeyFormatException or DecryptException codes, and recipient details also go to the
 * ErrorListener.
 */
package BelraNia;

import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

class EnvelopedDataStream implements DecryptionFilter
{
	/**
	 * Candidate digital ids to decrypt with: the constructor's subject first, then any added
	 * through addRecipient.
	 */
	private Vector recipients = new Vector();

	private OutputSink output = null;
	private ContentParser parser = null;
	private BlockTransform cipher = null;
	/**
	 * Maps attribute-type OIDs to the short prefixes matchRecipient writes into issuer strings; an
	 * OID missing here is written as the dotted OID itself.
	 */
	protected Hashtable oidNames = new Hashtable();

	/**
	 * buffer holds the undecrypted tail kept back by decryptBlock and is sized to one cipher block
	 * in initDecryption; bufferLength counts its valid bytes, and finish decrypts it last.
	 */
	private int bufferLength = 0;
	private byte[] buffer = null;
	/**
	 * Bytes the parser did not consume on the previous update, prepended to the next call's input.
	 */
	private byte[] leftover = new byte[0];
	private int inputLength = 0;
	/**
	 * Staging area for write; its data is decrypted only when the total would reach 65536 bytes,
	 * or in finish.
	 */
	private byte[] inputBuffer = new byte[65536];
	/**
	 * firstCall and headBuffer gate the one-time format check in update; headBuffer becomes null
	 * once its bytes have been passed on.
	 */
	private boolean firstCall = true;
	private ByteAccumulator headBuffer = new ByteAccumulator();
	/**
	 * Set only when the first bytes use BER indefinite-length encoding; update then routes every
	 * later chunk through it before parsing.
	 */
	private BerDecoder decoder = null;

	private String algorithmOid = null;
	private String serialNumber = null;
	private String keyAlgorithm = null;
	private String subjectName = "";
	/**
	 * preferOaep sends keys wrapped without OAEP to RsaCipher rather than CryptoUtils.decryptKey,
	 * strictOaep rejects any key not wrapped with OAEP, and allowFallback lets a failed unwrap be
	 * replaced by a random key, which is recorded in fallbackUsed.
	 */
	private boolean preferOaep = true;
	private boolean allowFallback = true;
	private boolean fallbackUsed = false;
	private boolean strictOaep = false;
	private ByteAccumulator workBuffer = new ByteAccumulator();
		
	private ErrorListener listener = null;

	EnvelopedDataStream(ErrorListener errorListener, OutputSink os, RecipientInfo subject, String serialNumber, String subjectName, boolean preferOaep)
	{
		this.listener = errorListener;
		this.output = os;

		// The list is reset so the constructor's subject sits at index 0.
		recipients.clear();
		recipients.add(subject);

		parser = new ContentParser(this);

		this.serialNumber = serialNumber;
		this.subjectName = subjectName;
		this.preferOaep = preferOaep;
		this.allowFallback = true;
		this.fallbackUsed = false;

		//-----------------
		// Important OIDs
		//-----------------
		MapUtil.put(oidNames, "1.2.840.113549.1.9.1", "E");
		MapUtil.put(oidNames, "2.5.4.3", "CN");
		MapUtil.put(oidNames, "2.5.4.6", "C");
		MapUtil.put(oidNames, "2.5.4.7", "L");
		MapUtil.put(oidNames, "2.5.4.8", "S");
		MapUtil.put(oidNames, "2.5.4.9", "STREET");
		MapUtil.put(oidNames, "2.5.4.10", "O");
		MapUtil.put(oidNames, "2.5.4.11", "OU");
		MapUtil.put(oidNames, "2.5.4.12", "T");
		MapUtil.put(oidNames, "2.5.4.17", "PostalCode");

		// Code 222 means no usable digital id was supplied.
		if (subject == null || !subject.isUsable())
			throw new KeyFormatException(222,
				"No digital id was specified.");

		// With neither a serial number nor a subject name to match on, the subject's own key id is
		// the only selector left, so a blank one fails here with code 201 instead of later in
		// initDecryption.
		if ((serialNumber == null || serialNumber.length() == 0) &&
			(subjectName == null || subjectName.length() == 0))
		{			
			String subjectName2 = subject.getKeyId();

			if (subjectName2 == null || subjectName2.length() == 0)
			{
				throw new KeyFormatException(201,
					"No recipient info could be matched with this certificate.  Please select " +
					"another certificate or set the RecipientCert configuration.");
			}
		}
	}

	//==========================================
	// addRecipient() Method
	//------------------------------------------

	public void addRecipient(RecipientInfo subject)
	{
		// Added ids are consulted by the list scan in initDecryption, and when a configured serial
		// or subject matches, the last id in the list supplies the private key.
		recipients.add(subject);
	}
	
	public String getAlgorithmOid()
	{
		return algorithmOid;
	}
	
	public String getKeyAlgorithm()
	{
		return keyAlgorithm;
	}
	
	public void setAllowFallback(boolean allow)
	{
		// Resetting fallbackUsed means the flag reflects only a fallback taken after the latest
		// call.
		allowFallback = allow;
		fallbackUsed = false;
	}
		
	public boolean isFallbackUsed()
	{
		return fallbackUsed;
	}
		
	public void setStrictOaep(boolean strict)
	{
		strictOaep = strict;
	}
	

	//==========================================
	// update() Method
	//------------------------------------------

	public int update(byte[] buffer, int offset, int len)
	{
		// Until 512 bytes have arrived nothing is parsed and 0 is returned, so the encoding check
		// sees a full header; finish pushes any shorter remainder through at the end.
		if (firstCall)
		{			
			if (headBuffer != null)
			{
				headBuffer.append(buffer, offset, len);

				if (headBuffer.size() < 512)
					return 0;
					
				// The collected bytes now replace the caller's chunk, and headBuffer is nulled so
				// this branch is skipped when finish re-enters update.
				buffer = headBuffer.toByteArray();
				offset = 0;
				len = buffer.length;
				headBuffer = null;
			}

			// Indefinite-length encoding is detected once, on the first chunk; from then on every
			// chunk is decoded and the decoder's output replaces it.
			if (BerUtil.isIndefinite(buffer, offset, len))
				decoder = new BerDecoder();

			firstCall = false;
		}

		if (decoder != null)
		{
			buffer = decoder.decode(buffer, offset, len);
			offset = 0;
			len = buffer.length;
		}

		// Example: 3 leftover bytes plus a 10-byte chunk give a 13-byte array; if the parser
		// consumes 9, the last 4 are kept for the next call.
		byte[] appended = new byte[leftover.length + len];
		System.arraycopy(leftover, 0, appended, 0, leftover.length);
		System.arraycopy(buffer, offset, appended, leftover.length, len);

		int consumed = parser.parse(appended, 0);

		leftover = new byte[appended.length - consumed];
		System.arraycopy(appended, consumed, leftover, 0, appended.length - consumed);
		// The count includes bytes carried over from earlier calls, so it can differ from len.
		return consumed;
	}

	
	public void write(byte[] buffer, int offset, int len)
	{
		// Key and cipher are set up lazily on the first content bytes, because initDecryption
		// reads parser.contentInfo, which the parsed header must already have filled.
		if (cipher == null)
		{
			initDecryption();
		}

		// The flush fires when the total reaches the buffer length, not only past it. For example,
		// 65000 staged bytes plus 600 new ones are decrypted together in one decryptBlock call,
		// and staging restarts empty.
		if (inputLength + len >= inputBuffer.length)
		{
			// Flush the input buffer before overflowing it.
			//
			byte[] newBuffer = new byte[inputLength + len];
			System.arraycopy(inputBuffer, 0, newBuffer, 0, inputLength);
			System.arraycopy(buffer, offset, newBuffer, inputLength, len);
			decryptBlock(newBuffer, 0, newBuffer.length);
			inputLength = 0;
		}

		else
		{
			System.arraycopy(buffer, offset, inputBuffer, inputLength, len);
			inputLength += len;
		}
	}

	
	/**
	 * Builds a readable issuer string into returned[0] and reports whether any issuer RDN matched
	 * subject, meaning the RDN has at least one attribute and every attribute value occurs as a
	 * substring of subject. BMPString values (tag 30) are decoded as UTF-16BE, and other values
	 * are hex-encoded, so they match only if subject holds that hex text. Each attribute is
	 * prepended, so C=x then CN=y reads CN=y, C=x.
	 */
	private static boolean matchRecipient(String subject, Certificate cert, Hashtable oidNames, String[] returned)
	{
		boolean matchedName = false;

		Vector rdnSequence = cert.issuer.rdns.elements;

		for (int i = 0; i < rdnSequence.size(); i++)
		{
			Vector rdn = ((RelativeName) rdnSequence.get(i)).attributes;
			boolean matched = rdn.size() > 0;

			for (int j = 0; j < rdn.size(); j++)
			{
				AttributeTypeValue value = (AttributeTypeValue) rdn.get(j);

				String oid = value.type.id;
				String attrValue = "";

				if (value.value.tag == 30)
					attrValue = ByteUtils.decodeString(value.value.data, "UTF-16BE");
				else
					attrValue = ByteUtils.encodeHex(value.value.data);

				if (subject.indexOf(attrValue) == -1)
					matched = false;

				String prefix = (String) MapUtil.get(oidNames, oid);
				prefix = prefix != null ? prefix : oid;

				returned[0] = prefix + "=" + attrValue +
					(returned[0].length() > 0 ? ", " + returned[0] : returned[0]);

			}

			// One fully matching RDN is enough for a true result.
			matchedName |= matched;
		}

		return matchedName;
	}

	
	//=========================================
	// initDecryption()
	//-----------------------------------------

	private void initDecryption()
	{
		// check, keyIdentifier and fpCheck come from the configured serial number, or else the
		// subject name; with neither, they stay empty and only the recipients list is searched
		// below.
		String check = "";
		byte[] keyIdentifier = null;
		byte[] fpCheck = null;

		try
		{
			if (serialNumber != null && serialNumber.length() > 0)
			{
				RecipientInfo ri = new RecipientInfo(7, serialNumber, "", "*");
				check = ri.getSubject();
				keyIdentifier = ByteUtils.decodeHex(ri.getKeyId());
				fpCheck = ri.getFingerprint();
			}
			else if (subjectName != null && subjectName.length() > 0)
			{
				RecipientInfo ri = new RecipientInfo(6, subjectName, "", "*");
				check = ri.getSubject();
				keyIdentifier = ByteUtils.decodeHex(ri.getKeyId());
				fpCheck = ri.getFingerprint();
			}
			else
			{
				// isEmpty ends true only if every candidate's key id is blank, and hasFp is true
				// if any candidate has a fingerprint; with neither, nothing can match, so code 201
				// is raised.
				boolean isEmpty = true;
				boolean hasFp = false;

				for (int i = 0; i < recipients.size(); i++)
				{
					RecipientInfo ri = (RecipientInfo) recipients.get(i);

					if (isEmpty)
						isEmpty = ByteUtils.isBlank(ri.getKeyId());

					if (!hasFp)
						hasFp = !(ri.getFingerprint() == null || ri.getFingerprint().length == 0);
				}

				if (isEmpty && !hasFp)
					throw new KeyFormatException(201,
						"No recipient info could be matched with this certificate.  Please select " +
						"another certificate or set the RecipientCert configuration.");
			}

			// Only EnvelopedData whose encrypted content has the PKCS #7 data type is accepted;
			// anything else is code 193.
			if (!(parser.contentInfo.content instanceof EnvelopedData))
			throw new KeyFormatException(193,
				"Data is not encrypted data!");

			EnvelopedData ed = (EnvelopedData) parser.contentInfo.content;

			if (!ed.encryptedContentInfo.contentType.id.equals("1.2.840.113549.1.7.1"))
				throw new KeyFormatException(193,
					"Unrecognized encrypted content type.");

			//---------------------------
			// Determine the algorithm
			//---------------------------

			algorithmOid = ed.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.id;

			// Supported content ciphers are 3DES, RC2, RC4, DES and the three OIDs under the AES
			// prefix; any other fails with code 194.
			if (	!algorithmOid.equals("1.2.840.113549.3.7") &&// 3DES-CBC
					!algorithmOid.equals("1.2.840.113549.3.2") &&// RC2-CBC
					!algorithmOid.equals("1.2.840.113549.3.4") &&// RC4
					!algorithmOid.equals("1.3.14.3.2.7") &&	// DES-CBC
					!algorithmOid.equals("2.16.840.1.101.3.4.1.2") &&
					!algorithmOid.equals("2.16.840.1.101.3.4.1.22") &&
					!algorithmOid.equals("2.16.840.1.101.3.4.1.42"))
			{
				throw new KeyFormatException(194,
					"Unrecognized encryption algorithm.");
			}

			//-----------------------------------
			// Extract the initialization vector
			//-----------------------------------

			CodecBase ologn = ed.encryptedContentInfo.contentEncryptionAlgorithm.parameters;
			byte[] iv = null;
			int index = 0;

			// DES, 3DES and AES carry the IV as the raw parameter bytes, and RC2 parameters are
			// parsed through CbcCipher to read it. RC4 takes no IV and leaves iv null, which the
			// length checks below allow only for RC4.
			if (	algorithmOid.equals("1.2.840.113549.3.7") ||// 3DES-CBC
						algorithmOid.equals("1.3.14.3.2.7") ||		// DES-CBC
						algorithmOid.startsWith("2.16.840.1.101.3.4.1"))
			{
				iv = ologn.data;
			}
			else if (algorithmOid.equals("1.2.840.113549.3.2"))
			{
				byte[] params = ologn.getEncoded();
				CbcCipher rc2 = new CbcCipher();
				rc2.init(params);
				iv = rc2.params.iv;
				rc2.reset();
			}

			// AES needs a 16-byte IV and every other cipher except RC4 needs an 8-byte one; both
			// failures are code 192.
			if (algorithmOid.startsWith("2.16.840.1.101.3.4.1") && iv.length != 16)
				throw new KeyFormatException(192,
					"Length of initialization vector must be 16.");

			if (	!algorithmOid.equals("1.2.840.113549.3.4") &&// RC4
					!algorithmOid.startsWith("2.16.840.1.101.3.4.1") &&
					iv.length != 8)
				throw new KeyFormatException(192,
					"Length of initialization vector must be 8.");

			if (ed.recipientInfos.size() == 0)
				throw new KeyFormatException(192,
					"No RecipientInfos specified!");

			RecipientEntry found = null;
			int recipientIndex = -1;
			int foundIndex = -1;
			String subjectList = "";

			// Each RecipientEntry is tried in message order, and the first one accepted ends the
			// loop: accepted means a key id plus issuer match, or a fingerprint match.
			for (int i = 0; i < ed.recipientInfos.size(); i++)
			{
				RecipientEntry ri = (RecipientEntry) ed.recipientInfos.get(i);
				byte[] ikidData = ri.recipientId.serialNumber.data;
				byte[] fp = ri.fingerprint.data;

				// Normalize the serial number bytes before comparing them.
				byte[] exactData = new BigInteger(1, ikidData).toByteArray();

				// The serial becomes even-length uppercase hex for reports, so bytes 00 0A give A
				// and then 0A.
				String serialNumData = new BigInteger(1, ikidData).toString(16).toUpperCase();
				serialNumData = serialNumData.length() % 2 == 1 ? "0" + serialNumData : serialNumData;

				String[] names = { "" };
				boolean idOk = false;
				boolean checkOk = false;
				boolean fpOk = false;

				// The configured key id is tested first, then the configured fingerprint, and only
				// then each candidate in the list; recipientIndex records whose private key
				// unwraps the content key.
				if (	keyIdentifier != null &&
						KeyCodec.matchesKeyId(exactData, keyIdentifier) )
				{
					idOk = true;
					checkOk = matchRecipient(check, ((RecipientEntry) ed.recipientInfos.get(i)).recipientId, oidNames, names);
					foundIndex = i;
					recipientIndex = recipients.size() - 1;
				}
				else if ( fpCheck != null &&
						fpCheck.length > 0 &&
						equalBytes(fp, fpCheck) )
				{
					fpOk = true;
					foundIndex = i;
					recipientIndex = recipients.size() - 1;
				}
				else
				{
					// For each candidate, a key id match stops the scan only when the issuer also
					// matches. Otherwise the candidate's fingerprint is still tried and the scan
					// goes on, leaving foundIndex and recipientIndex at the last key id hit.
					for (int j = 0; j < recipients.size(); j++)
					{
						RecipientInfo ri2 = (RecipientInfo) recipients.get(j);
						String ikid = ri2.getKeyId();

						if (!ByteUtils.isBlank(ikid))
						{
							// keyIdentifier keeps the last id decoded here, so later entries test
							// it in the first branch above.
							keyIdentifier = ByteUtils.decodeHex(ikid);

							if (KeyCodec.matchesKeyId(exactData, keyIdentifier))
							{
								idOk = true;
								foundIndex = i;
								recipientIndex = j;
								check = ri2.getSubject();
								checkOk = matchRecipient(check, ((RecipientEntry) ed.recipientInfos.get(i)).recipientId, oidNames, names);

								if (checkOk)
								break;
							}
						}

						byte[] fp2 = ri2.getFingerprint();

						if (fp2 != null && fp2.length > 0 && equalBytes(fp, fp2))
						{
							fpOk = true;
							foundIndex = i;
							recipientIndex = j;
							check = ri2.getSubject();
							break;
						}
					}
				}

				// When no issuer check ran, the issuer string is still built so the listener and
				// the error text can name this entry.
				if (ByteUtils.isBlank(names[0]))
					checkOk = matchRecipient(check, ((RecipientEntry) ed.recipientInfos.get(i)).recipientId, oidNames, names);

				// The listener hears about each entry examined, including the accepted one.
				if (listener != null)
					listener.onRecipientInfo(names[0], serialNumData, algorithmOid);

				if (idOk && checkOk || fpOk)
				{
					found = (RecipientEntry) ed.recipientInfos.get(i);
					break;
				}
				else
				{
					subjectList += "\r\nRecipient SerialNumber: " + serialNumData + ";  ";
					subjectList += "Recipient Issuer: " + names[0] + "";
				}
			}

			// If no entry passed fully, the last one whose key id matched is used even though its
			// issuer did not match.
			if (found == null && foundIndex != -1)
				found = (RecipientEntry) ed.recipientInfos.get(foundIndex);

			// With no match, the full list of recipient serials and issuers goes only to the
			// listener, and the thrown message stays short.
			if (found == null)
			{
				String error = "This certificate cannot be used to decrypt this message. " +
					"The message can be decrypted with one of the following certificates:" +
					subjectList;

				if (listener != null)
					listener.onError(201, error);

				throw new KeyFormatException(201,
					"This certificate cannot be used to decrypt this message. " +
					"Check the error event for more detailed information.");
			}

			byte[] encryptedKey = found.encryptedKey.data;
			RecipientInfo subject = (RecipientInfo) recipients.get(recipientIndex);
			byte[] key = null;
			boolean oaepUsed = false;
			keyAlgorithm = OidUtil.getAlgorithmName(found.keyEncryptionAlgorithm.algorithm.id);

			// Only RSA key transport is accepted; the first OID is PKCS #1 v1.5 and the second
			// RSAES-OAEP, which is what oaepUsed separates.
			if (found.keyEncryptionAlgorithm.algorithm.id.equals("1.2.840.113549.1.1.1"))
			{
				oaepUsed = false;
			}
			else if (found.keyEncryptionAlgorithm.algorithm.id.equals("1.2.840.113549.1.1.7"))
			{
				oaepUsed = true;
			}
			else
				throw new KeyFormatException(194,
					"Unrecognized secret key encryption algorithm " +
					"(OID: " + found.keyEncryptionAlgorithm.algorithm.id + "). Please use RSA.");

			//------------------
			// Create the key 
			//------------------

			if (preferOaep && !oaepUsed)
			{
				// This branch runs only when preferOaep is set and the key was not wrapped with
				// OAEP; strictOaep turns that case into an error.
				if (strictOaep)
					throw new KeyFormatException(192,
						"S/MIME message was not encrypted with RSAES-OAEP.");

				// We couldn't find the RSAES-OAEP OID, so just assume it is
				// a RSAES-PKCS1-v1_5 encoding anyway.

				try
				{
					key = RsaCipher.decrypt(encryptedKey, subject.getPrivateKey(), subject.getKeyParams());
				}
				catch (Exception e)
				{
					// If unwrapping fails and fallback is allowed, a random key of the content
					// cipher's size replaces it, so 128 bits gives 16 bytes. A negative length
					// means the size is unknown, and the error is rethrown. Decryption then runs
					// with that key, and finish ignores the resulting final-block failure.
					if (oaepUsed || !allowFallback)
						throw e;

					int length = OidUtil.getKeyBits(algorithmOid);

					if (length < 0)
						throw e;

					key = new byte[length / 8];
					CryptoUtils.fillRandom(key);
					fallbackUsed = true;
				}
			}
			else
			{
				// Every other case, including each OAEP-wrapped key, goes through
				// CryptoUtils.decryptKey with the private key converted by KeyCodec.
				PrivateKeyParams pkp = (PrivateKeyParams) KeyCodec.toPrivateKey(subject);
				byte[] ekparam = null;
				String oaepHash = null;
				String oaepMask = null;

				if (oaepUsed)
				{
					// OAEP settings come from the algorithm parameters when present: the hash, the
					// mask generation digest and the source algorithm's non-empty parameter bytes.
					// Any part that is absent stays null.
					KeyTransParams ktp = (KeyTransParams) found.keyEncryptionAlgorithm.parameters;

					if (ktp != null)
					{
						if (ktp.hashAlgorithm != null)
							oaepHash = OidUtil.getDigestName(ktp.hashAlgorithm.algorithm.id);

						if (ktp.maskGenAlgorithm != null)
							oaepMask = OidUtil.getDigestName(ktp.maskGenAlgorithm.digestAlgorithm.algorithm.id);

						if (ktp.sourceAlgorithm != null && ktp.sourceAlgorithm.parameters != null && ktp.sourceAlgorithm.parameters.data != null && ktp.sourceAlgorithm.parameters.data.length > 0)
							ekparam = ktp.sourceAlgorithm.parameters.data;
					}
				}
				else if (strictOaep)
				{
					throw new KeyFormatException(192,
						"S/MIME message was not encrypted with RSAES-OAEP.");
				}

				try
				{
					key = CryptoUtils.decryptKey(pkp, encryptedKey, oaepUsed, ekparam, oaepHash, oaepMask);
				}
				catch (Exception e)
				{
					// Same fallback as above; OAEP-wrapped keys never take it, and their failures
					// always propagate.
					if (oaepUsed || !allowFallback)
						throw e;

					int length = OidUtil.getKeyBits(algorithmOid);

					if (length < 0)
						throw e;

					key = new byte[length / 8];
					CryptoUtils.fillRandom(key);
					fallbackUsed = true;
				}
			}

			//--------------------------
			// Get the decryption cipher
			//--------------------------

			SymmetricCipher2 decoder = null;

			// The cipher choice mirrors the OID check above, so decoder is set for every algorithm
			// that gets this far.
			if (algorithmOid.equals("1.2.840.113549.3.7"))
				decoder = CryptoUtils.createCipher("3des");

			else if (algorithmOid.equals("1.2.840.113549.3.2"))
				decoder = CryptoUtils.createCipher("rc2");

			else if (algorithmOid.equals("1.3.14.3.2.7"))
				decoder = CryptoUtils.createCipher("des");

			else if (algorithmOid.equals("1.2.840.113549.3.4"))
				decoder = CryptoUtils.createCipher("rc4");

			else if (algorithmOid.startsWith("2.16.840.1.101.3.4.1"))
				decoder = CryptoUtils.createCipher("aes");

			CryptoUtils.initCipher(decoder, 2);
			cipher = decoder.makeDecryptor(key, iv);
			// One block is enough because decryptBlock holds back at most a block.
			buffer = new byte[cipher.getBlockSize()];
		}
		catch (Exception exception)
		{
			// Every failure above, including the code 201 recipient errors, is rethrown as
			// DecryptException 192, with the original code appended when there was one.
			String error = "Unable to decrypt message: " + KeyFormatException.describe(exception);

			if (exception instanceof KeyFormatException)
				error += " (Code " + ((KeyFormatException) exception).getCode() + ")";

			throw new DecryptException(192, error);
		}
	}

	//======================================
	// finish() Method
	//--------------------------------------

	public void finish()
	{
		// Input shorter than 512 bytes never left headBuffer, so it is parsed now; headBuffer is
		// nulled first so update takes the bytes directly.
		if (firstCall && headBuffer != null && headBuffer.size() > 0)
		{
			byte[] buffer = headBuffer.toByteArray();
			headBuffer = null;
			update(buffer, 0, buffer.length);
		}

		// Staged content below the flush threshold is decrypted now, leaving only the held-back
		// tail.
		if (inputLength > 0)
			decryptBlock(inputBuffer, 0, inputLength);

		// Ending before the parser has finished is code 447.
		if (!parser.finished)
			throw new DecryptException(447, "No more data.");

		byte[] lastBit = Constants.EMPTY_BYTES;

		try
		{
			// The final process call handles the held-back tail; after a random-key fallback its
			// failure is ignored, and an empty final chunk is emitted.
			lastBit = cipher.process(buffer, 0, bufferLength);
		}
		catch (Exception e)
		{
			if (!fallbackUsed)
				throw new DecryptException(192, "Could not decode message.");
		}

		output.emit(lastBit, 0, lastBit.length, true);
	}

	/**
	 * Decrypts the previous tail plus the new bytes, except for a new tail kept for finish. With
	 * 16-byte blocks, a 16-byte tail plus 40 new bytes makes 56; 56 % 16 = 8, so 8 bytes are held
	 * and 48 decrypted. With 64 bytes the remainder 0 becomes 16, so a full block is held.
	 */
	private void decryptBlock(byte[] buffer, int offset, int len)
	{
		workBuffer.reset();
		workBuffer.append(this.buffer, 0, bufferLength);

		workBuffer.append(buffer, offset, offset + len);

		bufferLength = workBuffer.size() % cipher.getBlockSize();
		bufferLength = bufferLength > 0 ? bufferLength : cipher.getBlockSize();

		int decLen = workBuffer.size() - bufferLength;
		System.arraycopy(workBuffer.toByteArray(), decLen, this.buffer, 0, bufferLength);
		byte[] decrypted = new byte[decLen];

		try
		{
			// processInto may return fewer bytes than were passed, and only the returned count is
			// emitted.
			decLen = cipher.processInto(workBuffer.toByteArray(), 0, decLen, decrypted, 0);
		}
		catch (Exception exception)
		{
			throw new DecryptException(220,
				"Unknown crypto error: " + KeyFormatException.describe(exception));
		}
		
		output.emit(decrypted, 0, decLen, false);
	}

	/**
	 * Two nulls compare equal; a single null never equals an array, even an empty one.
	 */
	public static boolean equalBytes(byte[] array1, byte[] array2)
	{
		if (array1 == null && array2 == null)
			return true;

		if (array1 == null || array2 == null)
			return false;

		if (array1.length != array2.length)
			return false;

		for (int i = 0; i < array1.length; i++)
		{
			if (array1[i] != array2[i])
				return false;
		}

		return true;
	}
}
