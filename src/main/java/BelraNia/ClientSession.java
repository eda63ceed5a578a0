package BelraNia;

import java.nio.charset.Charset;

/**
 * A logged-in session of the MySQL remoting server: runs the client's commands and answers each
 * with one result. PING is answered here; every other command goes to the session's command
 * handlers (JsonHandlerRouter) over the databases the session opened (SessionDatabases).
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
  private final QueryStatistics statistics = new QueryStatistics();
  private boolean binaryProtocol;
  private final SessionDatabases databases = new SessionDatabases(this);
  private final JsonHandlerRouter router;

  public ClientSession(AbstractSession session, SessionInfo sessionInfo, ServerState server, PacketWriter writer,
      CorrelationIds correlationIds) {
    this.session = session;
    this.sessionInfo = sessionInfo;
    this.server = server;
    this.writer = writer;
    this.correlationIds = correlationIds;
    this.router = new JsonHandlerRouter(this, databases, session.log);
  }

  public ParsedValue execute(XmlNode command) {
    state = SessionState.Busy;
    lastActivity = System.currentTimeMillis();
    sequenceId = command.getSequenceId();
    try {
      if (command.getCode() == XmlNode.COM_PING) {
        return new UpdateResult(this, new UpdateCount(0, 0, 0, ""), false);
      }
      return router.convert(command);
    } catch (Exception e) {
      String message = ExceptionFormatter.format(e);
      session.log.write(0, getConnectionId(), message);
      return new ErrorResult(this, ErrorCode.GENERAL_ERROR.withMessage(message));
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
    databases.close();
    session.shutdown();
  }

  /** Whether the session is running a command (Busy) or waiting (Idle). */
  public SessionState getActivity() {
    return state;
  }

  /** The logged-in user and the current database. */
  public SessionInfo getState() {
    return sessionInfo;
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

  public String getConnectionName() {
    return session.getId();
  }

  /** The connection id as a number (the connection ids are numbers), else 0. */
  public int getConnectionNumber() {
    try {
      return Integer.parseInt(session.getId());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** The timings of the statements this session ran, by database. */
  public QueryStatistics getStatistics() {
    return statistics;
  }

  /** The sequence id of the command being run; its reply takes the next one. */
  public byte getSequenceId() {
    return sequenceId;
  }

  /** The sequence id of the next packet of the reply to the current command. */
  public byte nextSequenceId() {
    sequenceId = SequenceIds.next(sequenceId);
    return sequenceId;
  }

  /** Whether results made now are sent in the binary protocol (a prepared statement runs). */
  public boolean isBinaryProtocol() {
    return binaryProtocol;
  }

  public void setBinaryProtocol(boolean binaryProtocol) {
    this.binaryProtocol = binaryProtocol;
  }

  public PacketWriter getWriter() {
    return writer;
  }
}
