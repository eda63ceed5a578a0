package BelraNia;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * 
 * The Class TlsContext.
 * 
 */
public class TlsContext {

    /**
     * True if this is a client connection, false otherwise.
     */
    public boolean isClient = true;

    /**
     * True if the connection is in a resumable state, false otherwise.
     */
    public boolean isResumable = false;

    /**
     * The protocol version of this security context.
     */
    public short version;

    /**
     * The cipher suite.
     */
    public short cipherSuite;

    /**
     * The client random.
     */
    public byte[] clientRandom;

    /**
     * The server random.
     */
    public byte[] serverRandom;

    /**
     * The master secret.
     */
    public byte[] masterSecret;

    /**
     * The session ID.
     */
    public byte[] sessionId;

    /** 
     * The public certificate of the peer.
     * 
     */
    public SecurityCertificate peerCertificate = null;

    /**
     * The PRF algorithm used on key derivation.
     */
    public int prfAlgorithm = 0;

    /**
     * The local certificate, holding the private key.
     */
    public SecurityCertificate localCertificate;

    /**
     * RSA key parameters set explicitly for this connection.
     */
    private RsaParameters rsaKeyParams;
    private boolean hasRsaKeyParams = false;

    /**
     * The key exchange algorithm used for this connection.
     */
    public KeyExchange keyExchange;

    /**
     * The read state of the connection.
     */
    public RecordState readState = new RecordState();

    /**
     * The write state of the connection.
     */
    public RecordState writeState = new RecordState();

    /**
     * The client write key.
     */
    public byte[] clientWriteKey;

    /**
     * The server write key.
     */
    public byte[] serverWriteKey;

    /**
     * The write IV for the client.
     */
    public byte[] clientWriteIv;

    /**
     * The write IV for the server.
     */
    public byte[] serverWriteIv;

    /**
     * The client MAC key.
     * 
     */
    public byte[] clientMacKey;

    /**
     * The server MAC key.
     * 
     */
    public byte[] serverMacKey;

    /**
     * The hash algorithm for the client.
     */
    public int clientHashAlgorithm;

    /**
     * The session hash.
     */
    public byte[] sessionHash;

    /**
     * The hash algorithm for the server.
     */
    public int serverHashAlgorithm;

    /**
     * True if the handshake is complete, false otherwise.
     * 
     */
    public boolean isHandshakeComplete;

    /**
     * The key length.
     */
    public int keyLength;

    /**
     * Gets whether this security context uses SSL v3.0.
     * 
     * @return true if this is exactly SSL v3.0, false otherwise.
     */
    public boolean isSSLv3() {
        return version == 768;
    }

    /**
     * Gets whether the protocol version is at least TLS 1.0.
     * 
     * @return true if greater or equal to TLS 1.0, otherwise false.
     */
    public boolean isAtLeastTls10() {
        return version >= 769;
    }

    /**
     * Gets whether the protocol version is at least TLS 1.1.
     * 
     * @return true if greater or equal to TLS 1.1, otherwise false.
     */
    public boolean isAtLeastTls11() {
        return version >= 770;
    }

    /**
     * Gets whether the protocol version is TLS 1.2.
     * 
     * @return true if this is TLS 1.2, otherwise false.
     */
    public boolean isTls12() {
        return version == 771;
    }

    /**
     * Gets whether the protocol version is TLS 1.3.
     * 
     * @return true if this is TLS 1.3, otherwise false.
     */
    public boolean isTls13() {
        return isTls13Version(version);
    }

    /**
     * Method to determine the expected version of TLS 1.3
     * @param version
     *     The TLS version value
     * @return
     *     True if this is the final TLS v1.3 version code or one of the
     *     accepted draft version codes.
     */
    public static boolean isTls13Version(short version) {
        return version == 772 || 
                version == 32530 ||
                version == 32531 || 
                version == 32532 ||
                version == 32533;
    }
    
    /**
     * Gets the cipher state used by this security context. The cipher state is
     * selected by either the read or write state assigned to this context.
     * 
     * @param write
     *            The type of state.
     * 
     * @return Either the read or write cipher state.
     */
    public CipherState getCipherState(boolean write) {
        return write ? writeState.cipherState : readState.cipherState;
    }

    /**
     * Query if this connection is ready for writing in the TLS connection.
     * 
     * @return True if the connection is ready for writing, false otherwise.
     */
    public boolean isWriteReady() {
        return writeState.isReady();
    }

    /**
     * Query if this connection is ready for reading in the TLS connection.
     * 
     * @return True if the connection is ready for reading, false otherwise.
     */
    public boolean isReadReady() {
        return readState.isReady();
    }

    /**
     * Sets the RSA key parameters for this connection.
     * 
     * @param keyParams
     *            The RSA Key parameter values.
     */
    public void setRsaKeyParams(RsaParameters keyParams) {
        this.rsaKeyParams = keyParams;
        hasRsaKeyParams = true;
    }

    /**
     * Gets the key size in bits for either the client or server. When an
     * export key is in use, this is the export key size of 512.
     * 
     * @return The size in bits of the active key, or 0 if it cannot be read.
     */
    public int getKeySize() {

        // If the key exchange is specified, defer to that for the key size
        if (keyExchange != null) {
            return keyExchange.getKeySize();
        }

        // If the key is for export, return the export key size
        if (isExportKey()) {
            return 512;
        }

        // Get the key depending on if this is server or client
        // and return the bit length
        try {
            RsaParameters key = isClient ? getRsaPublicParams(peerCertificate)
                    : getRsaPrivateParams(localCertificate);
            BigInteger bigKey = new BigInteger(1, key.modulus);
            return bigKey.bitLength();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Sets the keys on the write state (client) or the read state (server).
     * 
     * @param clientKey
     *            Client key.
     * @param serverKey
     *            Server key.
     * 
     * @throws CryptoException
     */
    public void setWriteKeys(byte[] clientKey, byte[] serverKey)
            throws CryptoException {
        if (isClient) {
            writeState.setKeys(clientKey, serverKey);
        } else {
            readState.setKeys(clientKey, serverKey);
        }
    }

    /**
     * Sets the keys on the read state (client) or the write state (server).
     * 
     * @param clientKey
     *            Client key.
     * @param serverKey
     *            Server key.
     * 
     * @throws CryptoException
     */
    public void setReadKeys(byte[] clientKey, byte[] serverKey) throws CryptoException {
        if (isClient) {
            readState.setKeys(clientKey, serverKey);
        } else {
            writeState.setKeys(clientKey, serverKey);
        }
    }

    /**
     * Sets the MAC secrets for the read and write states.
     * 
     * @param clientMac
     *            Client MAC secret.
     * @param serverMac
     *            Server MAC secret.
     * 
     * @throws CryptoException
     */
    public void setMacKeys(byte[] clientMac, byte[] serverMac)
            throws CryptoException {

        if (isClient) {
            readState.setMacSecret(serverMac);
            writeState.setMacSecret(clientMac);
        } else {
            readState.setMacSecret(clientMac);
            writeState.setMacSecret(serverMac);
        }

    }

    /**
     * Sets the IVs for the read and write states.
     * 
     * @param clr
     *            The client IV.
     * @param srv
     *            The server IV.
     * 
     * @throws CryptoException
     */
    public void setIvs(byte[] clr, byte[] srv) throws CryptoException {

        if (isClient) {
            readState.setIv(srv);
            writeState.setIv(clr);
        } else {
            readState.setIv(clr);
            writeState.setIv(srv);
        }

    }

    /**
     * Selects the algorithm for hashing and PRF functions from the read
     * cipher state and the protocol version.
     */
    public void selectPrfAlgorithm() {
        prfAlgorithm = readState.cipherState.getPrfAlgorithm(version);
    }

    /**
     * Computes the hash of all handshake messages exchanged between peers
     * or from this client.
     * 
     * @param messages
     *            The handshake messages to hash
     * @return The hash of the messages.
     * 
     * @throws CryptoException
     */
    public byte[] hashHandshakeMessages(byte[] messages) throws CryptoException {
        switch (prfAlgorithm) {
            case 0:
                return TlsCrypto.createCombinedHash("MD5SHA1").computeHash(messages);

            case 1:
                return TlsCrypto.createHash("SHA256").computeHash(messages);

            case 2:
                return TlsCrypto.createHash("SHA384").computeHash(messages);

            default:
                throw new DecompressException(276, "Unsupported TLS version.");
        }
    }

    /**
     * Generate the SSL v3 finished message.
     * 
     * @param messages
     *            The message buffer of all handshake messages as bytes
     * @param useClientPerspective
     *            Whether the computation should use the client perspective.
     * 
     * @return The finished hash.
     * 
     * @throws CryptoException
     */
    public byte[] computeSsl3Finished(byte[] messages, boolean useClientPerspective)
            throws CryptoException {

        byte[] handshakeHash = hashHandshakeMessages(messages);

        ByteArrayBuilder sha1Pad = new ByteArrayBuilder();
        for (int i = 0; i < 64; i++) {
            sha1Pad.appendByte((byte) 0x20);
        }

        if (isClient) {
            if (useClientPerspective) {
                sha1Pad.appendBytes(TlsConstants.SSL3_CLIENT_SENDER);
            } else {
                sha1Pad.appendBytes(TlsConstants.SSL3_SERVER_SENDER);
            }
        } else {
            if (useClientPerspective) {
                sha1Pad.appendBytes(TlsConstants.SSL3_SERVER_SENDER);
            } else {
                sha1Pad.appendBytes(TlsConstants.SSL3_CLIENT_SENDER);
            }
        }

        sha1Pad.appendByte((byte) 0x00);
        sha1Pad.appendBytes(handshakeHash);

        HashAlgorithm hashAlg = TlsCrypto.createHash(
                TlsConstants.getHashName(useClientPerspective ? serverHashAlgorithm : clientHashAlgorithm));
        
        return hashAlg.computeHash(sha1Pad.toByteArray());
    }

    /**
     * Gets the label used for finished messages.
     * 
     * @param serverToClient
     *            The perspective.
     * 
     * @return The client or server label for the current protocol.
     */
    public byte[] getFinishedLabel(boolean serverToClient) {

        if (serverToClient) {

            if (isSSLv3())
                return isClient ? TlsConstants.SSL3_CLIENT_LABEL : TlsConstants.SSL3_SERVER_LABEL;

            return isClient ? TlsConstants.CLIENT_FINISHED_LABEL : TlsConstants.SERVER_FINISHED_LABEL;

        } else {

            if (isSSLv3())
                return isClient ? TlsConstants.SSL3_SERVER_LABEL : TlsConstants.SSL3_CLIENT_LABEL;

            return isClient ? TlsConstants.SERVER_FINISHED_LABEL : TlsConstants.CLIENT_FINISHED_LABEL;
        }

    }

    /**
     * Creates a random pair using the client and server randoms.
     * 
     * @return The random pair.
     */
    public RandomPair getRandoms() {
        return new RandomPair(clientRandom, serverRandom);
    }

    /**
     * Copies the reusable information from a context into the current context.
     * 
     * @param source
     *            The context to use as a source.
     */
    public void copyStateFrom(TlsContext source) {
        this.masterSecret = source.masterSecret;
        this.cipherSuite = source.cipherSuite;
        this.isResumable = source.isResumable;
        this.serverRandom = source.serverRandom;
        this.rsaKeyParams = source.rsaKeyParams;
        this.hasRsaKeyParams = source.hasRsaKeyParams;
        this.localCertificate = source.localCertificate;
        this.peerCertificate = source.peerCertificate;
        this.version = source.version;
        this.sessionId = source.sessionId;
        this.clientRandom = source.clientRandom;
        this.prfAlgorithm = source.prfAlgorithm;
    }

    /**
     * Determines if an export key is in use in the security context.
     * 
     * @return true if the 512-bit export key is to be used, false otherwise.
     */
    public boolean isExportKey() {

        // Only check for export if an export cipher.
        if (readState.cipherState.isExportable()) {

            // Without a local certificate, the export key is used
            if (localCertificate != null) {
                try {
                    RsaParameters key = getRsaPrivateParams(localCertificate);
                    return new BigInteger(1, key.modulus).bitLength() > 512;

                } catch (CryptoException ex) {
                    return true;
                }

            } else {
                return true;
            }

        } else {
            return false;
        }

    }

    /**
     * Cached ephemeral export RSA parameters, generated once and reused.
     */
    private static RsaParameters cachedRsaKeyParams;
    private static Object cacheLock = new Object();
    private static volatile boolean cacheInitialized = false;
    
    /**
     * Gets key parameters for a Key Exchange RSA key for export mode.
     * 
     * @return A 512-bit RSA key.
     * 
     * @throws CryptoException
     */
    public static RsaParameters generateExportRsaParams() throws CryptoException {
        
        if (!cacheInitialized) {
            
            // Obtain the lock to create this object
            synchronized(cacheLock) {
                
                // If another synchronized thread obtained it first, return
                // that cached instance here
                if (cacheInitialized)
                    return cachedRsaKeyParams;
                
                // Generate the parameters, and store for subsequent calls
                IKeyPairGenerator gen = (IKeyPairGenerator) TlsCrypto.createKeyPairGenerator("RSA");
                TlsCrypto.initializeKeyPairGenerator(gen, 512);
                cachedRsaKeyParams = gen.generateRsaParameters(true);
                cacheInitialized = true;
            }
        }
        
        return cachedRsaKeyParams;
    }

    /**
     * Computes the pseudo random function (PRF) output.
     * 
     * @param secret
     *            The secret.
     * @param labelBytes
     *            The label bytes, prepended to the seed when not empty.
     * @param seedBytes
     *            The seed bytes.
     * @param numBytes
     *            The number of bytes to output.
     * 
     * @return The derived value.
     */
    public byte[] computePrfMac(byte[] secret, byte[] labelBytes,
            byte[] seedBytes, int numBytes) throws Exception {

        byte[] id = seedBytes;
        
        if (labelBytes.length > 0) {
            id = TlsConstants.concat(labelBytes, seedBytes);
        }

        return computePrfOutput(secret, id, numBytes);
    }
    
    /**
     * Computes the PRF-derived value for the given inputs.
     * @param secret
     *     The secret to hash
     * @param labelBytes
     *     The label value, or labels and seed
     * @param numBytes
     *     The number of bytes to output
     * @return
     *     The derived value
     */
    public byte[] computePrfOutput(byte[] secret, byte[] labelBytes, int numBytes) throws Exception {
        
        byte[] output;
        
        if (this.isSSLv3()) {
            
            // Compute the SSL3 label
            output = PbeKeyDerivation.deriveKeyPbkdf1(secret, labelBytes, numBytes);
            
        } else if (this.prfAlgorithm == 1) {            
            output = PbeKeyDerivation.transformCipherOne(secret, labelBytes, numBytes);
            
        } else if (this.prfAlgorithm == 2) {
            output = PbeKeyDerivation.transformCipherTwo(secret, labelBytes, numBytes);
            
        } else {
            
            // Compute the TLS label
            output = PbeKeyDerivation.xorDualCipher(secret, labelBytes, numBytes);  
        }
        
        return output;
        
    }
    

    /**
     * Encrypt using RSA and Public Key.
     * 
     * @param message
     *            The data to encrypt.
     * @param output
     *            The encrypted output stream.
     * 
     * @throws Exception
     */
    public void encryptRsaToStream(byte[] message, OutputBuffer output)
            throws Exception {

        int context = ((SecurityCertificate) peerCertificate).getKeyAlgorithm();

        if (context == 1) {

            // The data is encrypted with the public key in the peer's certificate
            byte[] encrypted = TlsCrypto.rsaEncrypt(getRsaPublicParams(peerCertificate), message, false);

            int len = encrypted.length;

            // TLS v1.0 and later prefix the encrypted data with its length;
            // SSL v3.0 does not
            if (isAtLeastTls10()) {
                output.writeLength(len);
            }
                
            output.write(encrypted, encrypted.length - len, len);

        } else {

            throw new DecompressException(278, "Public Key Encryption only supported with RSA certificates");
        }
    }

    /**
     * Decrypt using RSA and Private Key
     * 
     * @param ciphertext
     *            The data to decrypt.
     * 
     * @return The decrypted plain text.
     * 
     * @throws Exception
     */
    public byte[] decryptRsa(byte[] ciphertext) throws Exception {
        int context = ((SecurityCertificate) localCertificate).getKeyAlgorithm();
        if (context == 1) {
            RsaParameters key = isExportKey() ? generateExportRsaParams()
                    : getRsaPrivateParams(localCertificate);
            return stripLeadingZero(TlsCrypto.rsaDecrypt(key, ciphertext, false));
        } else {
            throw new DecompressException(278, "Public Key Encryption only supported with RSA certificates");
        }
    }

    /**
     * Verifies a signature with the peer certificate.
     * 
     * @param data
     *            The signed data.
     * @param signature
     *            The signature of the data.
     * @param hashName
     *            The hash algorithm name.
     * 
     * @return True if the signature is valid, false otherwise.
     * 
     * @throws Exception
     */
    public boolean verifySignature(byte[] data, byte[] signature, 
            String hashName) throws Exception {
        return verifySignatureWith(peerCertificate, data, signature, hashName);
    }

    /**
     * Verifies an RSA or DSA signature.
     * @param cert
     *     The certificate used to verify.
     * @param data
     *     The message as array of bytes
     * @param signature
     *     The signature to verify for the message
     * @param signAlg
     *     The signature algorithm used to generate the signature.
     */
    public boolean verifySignatureWith(SecurityCertificate cert, byte[] data, 
            byte[] signature, String signAlg) throws Exception {
        
        boolean finalResult = false;

        if (cert.getKeyAlgorithm() == 1) {
            finalResult = TlsCrypto.rsaVerify(getRsaPublicParams(cert),
                    signature, data, signAlg);

        } else {

            finalResult = TlsCrypto.dsaVerify(getDsaPublicParams(cert),
                    signature, data, signAlg);
        }

        return finalResult;
    }

    /**
     * Creates a signature with the private key of the local certificate on
     * the {@code md5Sha1Hash} data.
     * 
     * @param md5Sha1Hash
     *            The digest.
     * 
     * @return A signature of the data.
     * 
     * @throws CryptoException
     */
    public byte[] createSignature(byte[] md5Sha1Hash) throws CryptoException {
        int context = ((SecurityCertificate) localCertificate).getKeyAlgorithm();

        if (context == 1) {

            String hash = "MD5SHA1";
            if (prfAlgorithm == 1)
                hash = "SHA256";
            if (prfAlgorithm == 2)
                hash = "SHA384";

            // Create the key object to generate the signature
            RsaParameters cspParams = getRsaPrivateParams(localCertificate);
            
            // Get the length of the key to verify the signature
            int keyLen = cspParams.modulus.length;
            
            // Set the hash name if running TLS 1.3.
            if (isTls13()) {
                hash = TlsConstants.getHashName(serverHashAlgorithm);
            }

            // Generate the signature on the hash        
            byte[] sig = TlsCrypto.rsaSign(cspParams, md5Sha1Hash, hash);
            
            if (isTls13()) {
             
                // If this is the same length, return this signature back.
                if (sig.length == keyLen) {
                    return sig;
                    
                } else if (sig.length < keyLen) {
                    
                    // Prepend the zero
                    return TlsCrypto.prependZero(sig);
                }
            }
            
            // Strip the leading 0 before returning
            return stripLeadingZero(sig);
        }
        
        // Sign with DSA on the SHA1 hash
        byte[] signature = TlsCrypto.dsaSign(getDsaPrivateParams(localCertificate),
                md5Sha1Hash, "SHA1");

        // Split the signature into r and s for a simple ASN.1 encoding
        byte[] r = new byte[20];
        byte[] s = new byte[signature.length - r.length];
   
        System.arraycopy(signature, 0, r, 0, r.length);
        System.arraycopy(signature, r.length, s, 0, s.length);


        // Create the ASN.1 signature
        DerWriter writer = new DerWriter();
        writer.startSequence();
        writer.writeValue(r, 2);
        writer.writeValue(s, 2);
        return writer.finishSequence();
    }

    /**
     * Strips the leading zero from a byte[] used in RSA encoding.
     * 
     * @param data
     *            The array of padded data.
     * 
     * @return The original data without a leading zero.
     */
    public static byte[] stripLeadingZero(byte[] data) {

        if (data[0] == 0) {
            byte[] encoded = new byte[data.length - 1];
            System.arraycopy(data, 1, encoded, 0, encoded.length);
            return encoded;
        }

        return data;
    }

    /**
     * Translates a certificate to an RSA key parameter object with the
     * private key information, if it exists.
     * 
     * @param cert
     *            The certificate.
     * 
     * @return The key object to use for signing and decryption.
     * 
     * @throws CryptoException
     */
    private RsaParameters getRsaPrivateParams(SecurityCertificate cert)
            throws DecompressException, CryptoException {

        if (cert == null) {
            throw new DecompressException(278, "Have no Certificate to get private keys from");
        }

        RsaParameters key = new RsaParameters();

        RSAPrivateKey rsaKey = (RSAPrivateKey) cert.getPrivateKey();
        key.modulus = toUnsignedBytes(rsaKey.getModulus());
        key.privateExponent = toUnsignedBytes(rsaKey.getPrivateExponent());

        if (rsaKey instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) rsaKey;
            key.publicExponent = toUnsignedBytes(privateKey.getPublicExponent());
            key.primeP = toUnsignedBytes(privateKey.getPrimeP());
            key.primeQ = toUnsignedBytes(privateKey.getPrimeQ());
            key.primeExponentP = toUnsignedBytes(privateKey.getPrimeExponentP());
            key.primeExponentQ = toUnsignedBytes(privateKey.getPrimeExponentQ());
            key.crtCoefficient = toUnsignedBytes(privateKey.getCrtCoefficient());
        }

        return key;
    }

    /**
     * Gets the RSA public key from a certificate.
     * 
     * @param cert
     *            The certificate.
     * 
     * @return The Public RSA key parameters.
     */
    private RsaParameters getRsaPublicParams(SecurityCertificate cert)
            throws DecompressException {

        if (cert == null || cert.getKeyAlgorithm() != 1) {
            throw new DecompressException(278, "No RSA Public Key Available");
        }

        // Return the explicitly set parameters if available
        if (hasRsaKeyParams)
            return rsaKeyParams;

        // Grab the public key
        RSAPublicKey key = (RSAPublicKey) cert.getPublicKey();

        // Set the modulus and exponent values
        RsaParameters params = new RsaParameters();
        if (key != null) {
            params.modulus = toUnsignedBytes(key.getModulus());
            params.publicExponent = toUnsignedBytes(key.getPublicExponent());
        }

        return params;
    }

    /**
     * Gets a DSA set of private key parameters for signing the message.
     * 
     * @param cert
     *            The local certificate.
     * 
     * @return An internal representation of the DSA private key parameters.
     */
    private DsaParams getDsaPrivateParams(SecurityCertificate cert) {
        if (cert == null) {
            throw new DecompressException(278, "Have no Certificate to get private keys from");
        }

        // Grab the DSA private key
        DSAPrivateKey key = (DSAPrivateKey) cert.getPrivateKey();

        // Set the internal DSA parameters
        DsaParams params = new DsaParams();
        DSAParams baseParams = null;
        if (key != null) {
            params.x = toUnsignedBytes(key.getX());
            baseParams = key.getParams();
        }

        // Set the DSA base parameters
        if (baseParams != null) {
            params.p = toUnsignedBytes(baseParams.getP());
            params.g = toUnsignedBytes(baseParams.getG());
            params.q = toUnsignedBytes(baseParams.getQ());
        }

        return params;
    }

    /**
     * Gets the DSA public key parameters from a certificate.
     * 
     * @param cert
     *            The certificate to use.
     * 
     * @return The public key parameters from the certificate.
     */
    private DsaParams getDsaPublicParams(SecurityCertificate cert) {

        if (cert != null) {

            if (cert.getKeyAlgorithm() == 2) {

                // Grab the public key parameters
                DSAPublicKey key = (DSAPublicKey) cert.getPublicKey();

                if (key != null) {

                    DsaParams params = new DsaParams();

                    // Set the public key parameters and DSA base parameters
                    DSAParams baseParams = null;
                    if (key != null) {
                        params.y = toUnsignedBytes(key.getY());
                        baseParams = key.getParams();
                    }

                    if (baseParams != null) {
                        params.p = toUnsignedBytes(baseParams.getP());
                        params.g = toUnsignedBytes(baseParams.getG());
                        params.q = toUnsignedBytes(baseParams.getQ());
                    }

                    return params;
                }
            }
        }

        throw new DecompressException(278, "No DSA Public Key Available");
    }

    /**
     * Strips the leading zero for BigInteger types
     * 
     * @param bigInt
     *            The big integer value
     * 
     * @return An array of bytes 
     */
    private byte[] toUnsignedBytes(BigInteger bigInt) {

        if (bigInt == null)
            return null;
        
        // A lead zero byte will be added if the high bit is set.  Create 
        // an unsigned BigInteger value and strip the leading zero
        return stripLeadingZero(new BigInteger(1, bigInt.toByteArray()).toByteArray());
    }




}
