package BelraNia;

/**
 * A command handler that runs SQL statements for a session: the session, the analyzer that finds
 * the database a statement works in, and the OK result statements without rows answer with.
 */
abstract class StatementExecutor extends CommandHandler {
  protected final ClientSession session;
  protected final StatementAnalyzer analyzer;
  protected final UpdateCount okResult = new UpdateCount(0);

  protected StatementExecutor(ClientSession session, ConnectionLog log) {
    super(session, log);
    this.session = session;
    this.analyzer = new StatementAnalyzer(session);
  }
}
