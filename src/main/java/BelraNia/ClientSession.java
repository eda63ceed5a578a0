package BelraNia;

import java.nio.charset.Charset;

/**
 * A logged-in session of the MySQL remoting server: runs the client's commands and answers each
 * with one result. USE (COM_INIT_DB), PING and QUIT are run here; a command the server has no
 * handler for is answered with an error packet.
 */
class ClientSession {
  private final AbstractSession session;
  private final SessionInfo sessionInfo;
  private final ServerState server;
  private final PacketWriter writer;
  private final CorrelationIds correlationIds;
  private volatile SessionState state = SessionState.Idle;
  private volatile long lastActivity = System.currentTimeMillis();
  private byte sequenceId;
  private boolean closed;

  public ClientSession(AbstractSession session, SessionInfo sessionInfo, ServerState server, PacketWriter writer,
      CorrelationIds correlationIds) {
    this.session = session;
    this.sessionInfo = sessionInfo;
    this.server = server;
    this.writer = writer;
    this.correlationIds = correlationIds;
  }

  public ParsedValue execute(XmlNode command) {
    state = SessionState.Busy;
    lastActivity = System.currentTimeMillis();
    sequenceId = command.getSequenceId();
    try {
      switch (command.getCode()) {
        case XmlNode.COM_QUIT:
          close();
          return new PacketResponse(null, writer);
        case XmlNode.COM_INIT_DB:
          return new UseDatabaseCommand(this, session.log).execute(command);
        case XmlNode.COM_PING:
          return new OkResponse(this, new StatusPacket(0, 0, 0, ""), false);
        default:
          String message = Messages.format("The command {0} is not supported.", XmlNode.typeName(command.getCode()));
          session.log.write(1, getConnectionId(), message);
          return new ErrorResponse(this, ErrorCode.GENERAL.withMessage(message));
      }
    } catch (Exception e) {
      String message = ExceptionFormatter.format(e);
      session.log.write(0, getConnectionId(), message);
      return new ErrorResponse(this, ErrorCode.GENERAL_ERROR.withMessage(message));
    } finally {
      state = SessionState.Idle;
      lastActivity = System.currentTimeMillis();
    }
  }

  /** The charset results are sent in (character_set_results of the session). */
  public Charset getCharset() {
    return CharsetInfo.encodingOf(server.variables.get(SystemVariables.CHARACTER_SET_RESULTS));
  }

  public void close() {
    synchronized (this) {
      if (closed) {
        return;
      }
      closed = true;
    }
    session.shutdown();
  }

  public SessionState getState() {
    return state;
  }

  public long getLastActivity() {
    return lastActivity;
  }

  public SessionInfo getSessionInfo() {
    return sessionInfo;
  }

  public SessionInfo getSession() {
    return sessionInfo;
  }

  public ServerState getServer() {
    return server;
  }

  public String getConnectionId() {
    return session.getId();
  }

  /** The sequence id of the command being run; its reply takes the next one. */
  public byte getSequenceId() {
    return sequenceId;
  }

  public PacketWriter getWriter() {
    return writer;
  }
}
