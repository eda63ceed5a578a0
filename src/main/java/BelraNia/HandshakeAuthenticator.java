/*
 * Runs the server side of a login exchange over binary packets. createHandshake must come first:
 * it builds the greeting and keeps the scramble that later password checks need. The client's
 * reply goes to handleHandshakeResponse. That method records capabilities, user, database and
 * plugin name, sets session variables, and then starts SSL, asks for an authentication switch
 * answered through handleAuthSwitch, or checks the password at once. setLog and setUserRepository
 * must be called before any reply is handled.
 */
package BelraNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class HandshakeAuthenticator {
    /**
     * Both scramble parts joined in order. They are written into the greeting, resent in an auth
     * switch packet and handed to the password verifier.
     */
    private byte[] scramble;
    private AuthState state;
    /**
     * Per-connection details parsed from the client's response. authenticate and the getters read
     * them.
     */
    private HandshakeInfo info = new HandshakeInfo();
    private UserRepository userRepository;
    protected ConnectionLog log;
    private final String host;
    private final int port;
    private final String serverName;
    private boolean authenticated = false;

    public HandshakeAuthenticator(final String host, final int port, final String serverName) {
        this.host = host;
        this.port = port;
        this.serverName = serverName;
    }

    public void setLog(final ConnectionLog log) {
        this.log = log;
    }

    public void setUserRepository(final UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    /**
     * Lays out the greeting in this order: version byte 10, the null-terminated server version,
     * the connection id, the first scramble part and a zero, the low half of the capability flags,
     * a byte 33 and a two-byte 2, the high half, the byte 21, ten zero bytes, the second scramble
     * part and a zero, and the plugin name.
     */
    private static byte[] buildHandshakePacket(byte sequenceId, final int connectionId, final byte[] authData1, final byte[] authData2, final boolean secureAuth, final boolean sslEnabled) throws Exception {
        final PacketWriter packet = new PacketWriter();
        packet.writeByte(10);
        PacketUtil.writeNullTerminated(packet, SystemVariables.serverVersion, CharsetInfo.DEFAULT);
        packet.writeInt32(connectionId);
        packet.writeBytes(authData1);
        packet.writeByte(0);
        // base capability flags
        int capabilityFlags = 565760;
        // Both optional bits lie in the low 16 bits, so secureAuth and sslEnabled change only the
        // first half written below.
        if (secureAuth) {
            capabilityFlags |= 0x2000;
        }
        if (sslEnabled) {
            capabilityFlags |= 0x800;
        }
        packet.writeInt16(capabilityFlags & 0xFFFF);
        packet.writeByte(33);
        packet.writeInt16(2);
        packet.writeInt16(capabilityFlags >>> 16 & 0xFFFF);
        packet.writeByte(21);
        packet.writeBytes(new byte[10]);
        packet.writeBytes(authData2);
        packet.writeByte(0);
        PacketUtil.writeNullTerminated(packet, PacketUtil.DEFAULT_AUTH_PLUGIN, CharsetInfo.DEFAULT);
        return PacketUtil.finish(packet, sequenceId);
    }
    
    /**
     * Stores the joined scramble before building the packet and moves the state to SentScramble.
     * Only the low eight bits of sequenceId reach the packet.
     */
    public byte[] createHandshake(final int sequenceId, final int connectionId, final boolean secureAuth, final boolean sslEnabled) throws Exception {
        final byte[] authData1 = PacketUtil.createScrambleHead();
        final byte[] authData2 = PacketUtil.createScrambleTail();
        final ByteArrayOutputStream authStream = new ByteArrayOutputStream();
        authStream.write(authData1);
        authStream.write(authData2);
        this.scramble = authStream.toByteArray();
        final byte[] handshakePacket = buildHandshakePacket((byte)sequenceId, connectionId, authData1, authData2, secureAuth, sslEnabled);
        this.state = AuthState.SentScramble;
        return handshakePacket;
    }

    /**
     * Shared final step of both reply paths, and its reply carries the sequence id that follows
     * the client's. A correct password can still be refused by the protocol check below, which
     * leaves the state unchanged.
     */
    private byte[] authenticate(final byte seq, final String messageId, final byte[] password) {
        if (this.checkPassword(this.info.username, messageId, password, this.scramble)) {
            this.log.write(2, this.serverName, Messages.format("User {0} connected from {1}:{2}.", new Object[]{this.info.username, this.host, "" + this.port}));
            // the client has to support protocol 4.1
            if ((this.info.capabilities & 0x200) == 0x0) {
                return PacketUtil.errorPacket(SequenceIds.next(seq), ErrorCode.GENERAL.withMessage("The protocol version must greater than 4.1."), CharsetInfo.DEFAULT);
            }
            this.state = AuthState.Authenticated;
            return PacketUtil.okPacket(SequenceIds.next(seq), 0, 0, 0, "", false, CharsetInfo.DEFAULT);
        }
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(Messages.format("Access denied for user '{0}'@'{1}'. {2}", new Object[]{this.info.username, this.host, "Invalid username or password."}));
        final String message = messageBuilder.toString();
        this.log.write(0, this.serverName, message);
        // The repository must be set here, since its status handler is requested on every rejected
        // login.
        PasswordListener handler = userRepository.getStatusHandler();
        if (handler != null) {
            handler.onAccessDenied(this.info.username);
        }
        final ErrorCode error = ErrorCode.ACCESS_DENIED.withMessage(message);
        return PacketUtil.errorPacket(SequenceIds.next(seq), error, CharsetInfo.DEFAULT);
    }
    
    /**
     * Reads a 3-byte length and the sequence byte, then takes that many bytes as the client's new
     * answer and checks it against the same stored scramble.
     */
    public byte[] handleAuthSwitch(final byte[] packet) {
        byte seq = 0;
        final PacketReader packetReader = new PacketReader(packet);
        byte[] password = null;
        try {
            final int packetSize = packetReader.readInt24();
            seq = (byte)packetReader.readByte();
            password = packetReader.readBytes(packetSize);
        }
        catch (IOException ex) {
            this.log.write(0, this.serverName, "Invalid authentication switch request packet");
            return PacketUtil.errorPacket(SequenceIds.next(seq), ErrorCode.GENERAL.withMessage("Invalid authentication switch request packet"), CharsetInfo.DEFAULT);
        }
        return authenticate(seq, null, password);
    }
    
    /**
     * Reads the fields in wire order: length, sequence id, capabilities, maximum packet size,
     * character set id and 23 filler bytes, then user name, password, an optional database and an
     * optional plugin name. Returns the packet to send, or null after SSL is started.
     */
    public byte[] handleHandshakeResponse(final byte[] packet, final SystemVariables session, final SessionTransport ctx) {
        byte seq = 0;
        final PacketReader packetReader = new PacketReader(packet);
        byte[] password = null;
        String messageId = null;
        try {
            packetReader.readInt24();
            seq = (byte)packetReader.readByte();
            this.info.capabilities = packetReader.readInt32();
            long maxPacketSize = packetReader.readInt32();
            // The size comes from a 32-bit read. A 0, or a value with the top bit set, falls back
            // to the default.
            if (maxPacketSize <= 0L) {
                maxPacketSize = Defaults.DEFAULT_MAX_PACKET;
            }
            session.set(SystemVariables.MAX_ALLOWED_PACKET, "" + maxPacketSize);
            final int charSet = packetReader.readByte();
            final CharsetInfo cs = CharsetInfo.forId(charSet);
            // An unknown character set id ends the exchange here, before any user data is parsed.
            if (cs == null) {
                return PacketUtil.errorPacket(SequenceIds.next(seq), ErrorCode.GENERAL.withMessage(Messages.format("The Charset {0} is not supported", Integer.valueOf(charSet))), CharsetInfo.DEFAULT);
            }
            session.set(SystemVariables.CHARACTER_SET_CLIENT, cs.getName());
            session.set(SystemVariables.CHARACTER_SET_RESULTS, cs.getName());
            packetReader.readBytes(23);
            // an SSL request carries no further data
            if (!packetReader.hasMore() && (this.info.capabilities & 0x800) > 0 && ctx.getState() == SessionTransport.IDLE_STATE) {
                ctx.startSsl();
                this.authenticated = true;
                return null;
            }
            this.info.username = PacketUtil.readNullTerminated(packetReader, cs.getEncoding(), cs.getReadMode());
            // The length is length-encoded and cast to int, and that many bytes are taken as the
            // client's password answer.
            final int passwordLength = (int) PacketUtil.readLengthEncoded(packetReader);
            password = packetReader.readBytes(passwordLength);
            String database = null;
            if (packetReader.hasMore()) {
                database = PacketUtil.readNullTerminated(packetReader, cs.getEncoding(), cs.getReadMode());
            }
            // The string in the database position may be a plugin name. When PacketUtil recognises
            // it as one, it becomes authResponse and no database is kept.
            if (PacketUtil.isAuthPluginName(database)) {
                this.info.authResponse = database;
                database = null;
            }
            if (database != null || packetReader.hasMore()) {
                if (database != null) {
                    this.info.database = database;
                }
                if (this.info.authResponse == null && packetReader.hasMore()) {
                    this.info.authResponse = PacketUtil.readNullTerminated(packetReader, cs.getEncoding(), cs.getReadMode());
                }
            }
            // Asks the client to answer again with the default plugin, using the same scramble.
            // The state becomes AuthSwitch, and the answer is expected in handleAuthSwitch.
            if (PacketUtil.requiresAuthSwitch(this.info.authResponse)) {
                this.state = AuthState.AuthSwitch;
                this.info.authResponse = PacketUtil.DEFAULT_AUTH_PLUGIN;
                return PacketUtil.authSwitchPacket(SequenceIds.next(seq), this.scramble, PacketUtil.DEFAULT_AUTH_PLUGIN);
            }
            // With the extended plugin, one more null-terminated string follows, and it is passed
            // to authenticate as the message id.
            if (password != null && this.info.authResponse != null && JsonUtil.equalsIgnoreCase(PacketUtil.EXTENDED_AUTH_PLUGIN, this.info.authResponse)) {
                messageId = PacketUtil.readNullTerminated(packetReader, cs.getEncoding(), cs.getReadMode());
            }
        }
        catch (Exception e) {
            final String message = Messages.format("Invalid handshake authentication packet, {0}.", new Object[]{JsonUtil.getMessage(e)});
            this.log.write(0, this.serverName, message);
            return PacketUtil.errorPacket(SequenceIds.next(seq), ErrorCode.GENERAL.withMessage(message), CharsetInfo.DEFAULT);
        }
        return authenticate(seq, messageId, password);
    }
    
    public AuthState getState() {
        return this.state;
    }
    
    public boolean isAuthenticated() {
        return this.authenticated;
    }
    
    public String getDatabase() {
        return this.info.database;
    }
    
    public String getUsername() {
        return this.info.username;
    }
    
    /**
     * Looks the user up, then lets Sha1PasswordVerifier compare the client's answer with the
     * scramble and the stored password. A lookup exception counts as a missing user, and a
     * verifier exception is logged and yields false, so failures come back as false rather than as
     * thrown exceptions.
     */
    private boolean checkPassword(final String username, final String database, final byte[] password, final byte[] scramble) {
        boolean rc = false;
        UserAccount user = null;
        try {
            user = this.userRepository.getUser(username);
        } catch(Exception ex) {
            // a failed lookup is reported as an unknown user below
        }
        if (null == user) {
            final String errMsg = Messages.format("The user '{0}' doesn't exist.", new Object[]{username});
            final StringBuilder errorBuilder = new StringBuilder();
            errorBuilder.append(Messages.format("Access denied for user '{0}'@'{1}'. {2}", new Object[]{username, this.host, errMsg}));
            log.write(0, this.serverName, errorBuilder.toString());
            return rc;
        }
        final AuthVerifier verifier = new Sha1PasswordVerifier(password, scramble, user.getPassword());
        try {
            rc = verifier.verify();
        }
        catch (Exception ex) {
            final StringBuilder errorBuilder2 = new StringBuilder();
            errorBuilder2.append(Messages.format("Access denied for user '{0}'@'{1}'. {2}", new Object[]{username, this.host, ExceptionFormatter.format(ex)}));
            this.log.write(0, this.serverName, errorBuilder2.toString());
        }
        return rc;
    }
    
    class HandshakeInfo {
        public int capabilities;
        public String username;
        public String authResponse;
        public String database;
    }
}
