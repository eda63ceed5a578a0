package BelraNia;

import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Base class for one client connection. It runs the handshake and authentication exchange, then
 * splits incoming bytes into packets and runs them as commands.
 */
abstract class AbstractSession extends SocketConnection {
	private static Object s_asyncLock = new Object();
	public static long maxBufferBytes = 1024L * 1024L * 1024L;
	/**
	 * Request ids wrap below this ceiling, so each id fits in three bytes.
	 */
	private static final int MAX_REQUEST_ID = 0x00ffffff;
	private static int s_count = 0;
	protected ConnectionLog log;
	protected ServerState state;
	private int requestId;
	private ServerContext context;
	private HandshakeAuthenticator authenticator;
	protected SessionInfo sessionInfo;
	protected final PacketWriter packetWriter;
	private final PacketReader packetReader;
	protected final SessionTransport transport;
	protected ClientSession responseHandler;
	private boolean closed;
	private long scrambleSeed;

	/**
	 * The reader and writer share this session's transport. Transport messages and data are passed
	 * on to the server context under the session name.
	 */
	public AbstractSession(ServerContext context, Socket socket, String name, ConnectionLog log) {
		super(context, socket, name, name);
		this.context = context;
		this.log = log;
		this.requestId = nextRequestId();
		this.closed = false;
		this.transport = new SessionTransport(this, context.getSettings(), new ForwardingListener(this.context, name));
		this.packetReader = new PacketReader(this.transport);
		this.packetWriter = new SessionPacketWriter(this, this.transport);
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	/**
	 * Must run before the handshake is sent. It gives the session its own copy of the global
	 * variables, so later changes stay local to this session.
	 */
	public void beginHandshake(ServerState state) {
		this.state = state;

		// Set up the variables for the session.
		this.state.variables = new SystemVariables(new NoOpListener());
		this.state.variables.copyFrom(state.globalVariables);

		// The max-packet variable both caps the reader's packet size and is passed to header
		// parsing while the scramble is outstanding. A missing value gives 0.
		this.scrambleSeed = this.state.variables.getInt(SystemVariables.MAX_ALLOWED_PACKET, 0);
		this.packetReader.setMaxPacketSize(this.scrambleSeed);
	}

	public void sendBytes(byte[] data) {
		if (!this.closed && data != null) {
			send(data, 1);
		}
	}

	/**
	 * Pending output is flushed before the handler and connection close. Sends after this point
	 * are dropped by sendBytes.
	 */
	public void shutdown() {
		flushPending();

		if (this.responseHandler != null) {
			this.responseHandler.close();
		}

		closeConnection();
		this.closed = true;
	}

	@Override
	public void onError(int severity, String error) {
		this.context.reportError((Object) getId(), severity, error);
	}

	/**
	 * Closes the session first, then reports the failure. A logged-in user is logged out before
	 * the session is removed from the server.
	 */
	@Override
	public void handleFailure(int code, String error) {
		this.shutdown();
		this.context.reportFailure((Object) getId(), code, error);

		if (this.state.authProvider != null && this.sessionInfo != null) {
			this.state.authProvider.logout(getId(), sessionInfo.user.getName());
		}

		((MySqlServer) this.context).removeSession(connectionKey);
	}

	/**
	 * Builds the initial handshake packet with this session's request id. A failure is only logged
	 * and nothing is sent.
	 */
	@Override
	public void sendAuthRequest() {
		this.authenticator = new HandshakeAuthenticator(getRemoteAddress(), getRemotePort(), getId());
		this.authenticator.setUserRepository((MySqlServer) this.context);
		this.authenticator.setLog(this.log);

		try {
			byte[] result = this.authenticator.createHandshake(0, this.requestId, state.secureAuth, state.sslEnabled);
			send(result, 1);
		} catch (Exception exception) {
			this.log.write(0, getId(), JsonUtil.getMessage(exception));
		}
	}

	protected abstract void writeFrame(String sessionName, byte[] data);

	protected abstract void writeRaw(String sessionName, byte[] data);

	/**
	 * Appends incoming bytes to the packet reader, then runs every complete packet until a command
	 * sets the stop flag or no whole packet is left.
	 */
	@Override
	public void processData(byte[] data, boolean firstPacket) {
		if (this.authenticator.getState() == AuthState.SentScramble) {
			try {
				SequenceIds header = SequenceIds.readHeader(data, this.scrambleSeed);

				// While the scramble is outstanding, a 36-byte packet is split off and run at
				// once. Any bytes after it are queued as later packets.
				if (header.length == 0x24) {
					this.packetReader.append(data, 0, 36);
					SequenceIds key = this.packetReader.next();
					this.writeFrame(this.getId(), key.payload);
					this.executeCommand(key, new boolean[] { false });

					if (data.length > 36) {
						this.packetReader.append(data, 36, data.length - 36);
					}
				} else {
					this.packetReader.append(data, 0, data.length);
				}
			} catch (Exception ex) {
				String error = ExceptionFormatter.format(ex);
				this.log.write(0, this.getId(), error);
				PacketResponse response = new PacketResponse(
						PacketUtil.buildError(SequenceIds.nextOf((byte) 0), ErrorCode.GENERAL_ERROR.withMessage(error), CharsetInfo.DEFAULT),
						this.packetWriter);

				response.execute();
				return;
			}
		} else {
			// Once the handshake is done, all data goes straight to the reader, and partial
			// packets wait for more bytes.
			this.packetReader.append(data, 0, data.length);
		}

		boolean[] stop;

		do {
			SequenceIds sequenceIds = null;

			try {
				sequenceIds = this.packetReader.next();
			} catch (Exception ex) {
				String error = ExceptionFormatter.format(ex);
				this.log.write(0, this.getId(), error);
				PacketResponse response = new PacketResponse(
						PacketUtil.buildError(SequenceIds.nextOf(sequenceIds != null ? sequenceIds.sequenceId : (byte) 0),
								ErrorCode.GENERAL_ERROR.withMessage(error), CharsetInfo.DEFAULT),
						this.packetWriter);

				response.execute();
				return;
			}

			// No complete packet is buffered yet, so return without flushing and wait for the next
			// read.
			if (null == sequenceIds) {
				return;
			}

			this.writeFrame(this.getId(), sequenceIds.payload);
			stop = new boolean[] { false };
			long start = System.currentTimeMillis();
			ParsedValue additionalData = this.executeCommand(sequenceIds, stop);
			additionalData.execute();
			long translatorTime = System.currentTimeMillis() - start;

			// A negative result count means there is nothing to report, so the success line is not
			// logged.
			if (additionalData.getResultCount() >= 0) {
				this.log.write(2, this.getId(), Messages.format("The {0} was successful: {1} results ({2} ms).",
						new Object[] { "operation", additionalData.getResultCount(), translatorTime }));
			}

		} while (!stop[0]);

		this.flushPending();
	}

	/**
	 * Shared across all sessions under a lock. Ids run from 1 to MAX_REQUEST_ID, then start again
	 * at 1.
	 */
	private static int nextRequestId() {
		synchronized (s_asyncLock) {
			if (s_count >= MAX_REQUEST_ID) {
				s_count = 0;
			}

			return ++s_count;
		}
	}

	protected abstract ParsedValue executeQuery(XmlNode streamDocument);

	private class ForwardingListener implements TransportListener {
		private ServerContext target;
		private String sessionName;

		public ForwardingListener(ServerContext target, String sessionName) {
			this.target = target;
			this.sessionName = sessionName;
		}

		@Override
		public void onMessage(String message) {
			this.target.reportMessage(sessionName, message);
		}

		@Override
		public void onDataReceived(byte[] bytes, String context, String type, String correlationId,
				boolean[] success) {
			this.target.reportData(sessionName, bytes, context, type, correlationId, success);
		}
	}

	protected class NoOpListener implements VariableListener {
		@Override
		public void variableChanged(String key, String value) {
			// Do nothing
		}
	}

	/**
	 * Moves the authenticator forward one step. Until it reports Authenticated, each step's
	 * response is just sent back.
	 */
	private ParsedValue handleAuthPacket(SequenceIds command, boolean[] stop) {
		byte[] response = new byte[0];

		if (this.authenticator.getState() == AuthState.SentScramble) {
			response = this.authenticator.handleHandshakeResponse(command.payload, this.state.variables, this.transport);
		} else if (this.authenticator.getState() == AuthState.AuthSwitch) {
			response = this.authenticator.handleAuthSwitch(command.payload);
		}

		// If we have more to do, send the response and stop
		if (this.authenticator.getState() != AuthState.Authenticated) {
			return new PacketResponse(response, this.packetWriter);
		}

		// Set up the session with the resulting credentials
		this.sessionInfo = new SessionInfo();

		if (this.authenticator.getDatabase() != null) {
			this.sessionInfo.currentDatabase = this.state.catalog.findDatabase(this.authenticator.getDatabase());
		}

		UserAccount user = this.state.catalog.findUser(this.authenticator.getUsername());
		// Each session works on its own clone of the catalog user and sets its remote address
		// there.
		this.sessionInfo.user = (UserAccount) user.clone();
		this.sessionInfo.user.setRemoteAddress(getRemoteAddress());

		// Create the resulting packet based on whether there is a provider or
		// not.
		if (this.state.authProvider == null) {
			this.responseHandler = new ClientSession(this, this.sessionInfo, this.state, this.packetWriter, null);
			return new PacketResponse(response, this.packetWriter);
		} else {
			try {
				this.state.authProvider.authorize(this.connectionKey, user.getName(), this.authenticator.isAuthenticated());
			} catch (Exception ex) {
				String error = JsonUtil.getMessage(ex);
				this.log.write(0, this.getId(), error);
				ErrorCode failure = ErrorCode.ACCESS_DENIED.withMessage(JsonUtil.getMessage(ex));
				byte[] errorResponse = PacketUtil.buildError(
						SequenceIds.nextOf(command.sequenceId), failure, CharsetInfo.DEFAULT);
				// A refused authorization sends an access-denied error and ends this packet loop.
				stop[0] = true;
				return new PacketResponse(errorResponse, this.packetWriter);
			}

			state.authProvider.login(this.getId(), user.getName());
			CorrelationIds correlationIds = ((CorrelationProvider) this.context).getCorrelationIds();
			this.responseHandler = new ClientSession(this, this.sessionInfo, this.state, this.packetWriter, correlationIds);
			((MySqlServer) this.context).addSession(this.connectionKey, this.responseHandler);
			return new PacketResponse(response, this.packetWriter);
		}
	}

	/**
	 * Before authentication every packet is treated as part of the handshake. After it, the
	 * payload is parsed as a request.
	 */
	private ParsedValue executeCommand(SequenceIds command, boolean[] stop) {
		// If we aren't authenticated, handle the request as an auth packet.
		if (this.authenticator.getState() != AuthState.Authenticated) {
			return this.handleAuthPacket(command, stop);
		}

		// Uses the handler's charset when a handler exists, otherwise the default charset.
		Charset originalCharset = this.responseHandler != null
				? this.responseHandler.getCharset()
				: CharsetInfo.DEFAULT;
		XmlNode requestNode = null;

		try {
			requestNode = XmlNode.parse(
					command.payload,
					originalCharset);
		} catch (QueryParseException ex) {
			this.log.write(0, this.getId(), Messages.format("The query failed: '{0}'.", new Object[] { ExceptionFormatter.format(ex) }));
			return new PacketResponse(PacketUtil.buildError(
					SequenceIds.nextOf(command.sequenceId), ErrorCode.GENERAL_ERROR.withMessage(ExceptionFormatter.format(ex)), originalCharset),
					this.packetWriter);
		}

		return executeQuery(requestNode);
	}
}
