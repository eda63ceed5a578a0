package BelraNia;

/**
 * The handler of one client command of a session: execute runs it and gives the result to send.
 */
abstract class CommandHandler implements ResultConverter {
  protected final ClientSession connection;
  protected final ConnectionLog log;
  /** The session (connection) and the log (log), under the names some handlers use. */
  protected final ClientSession context;
  protected final ConnectionLog logger;

  protected CommandHandler(ClientSession connection, ConnectionLog log) {
    this.connection = connection;
    this.log = log;
    this.context = connection;
    this.logger = log;
  }

  public abstract ParsedValue execute(XmlNode node) throws Exception;

  public ParsedValue convert(XmlNode entry) throws Exception {
    return execute(entry);
  }
}
