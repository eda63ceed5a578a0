package BelraNia;

/**
 * The connection the JDBC driver builds: the core JsonConnection with the statement factory of
 * the provider's SQL.
 */
public class JsonDriverConnection extends JsonConnection {
  public JsonDriverConnection(String name) {
    super(name);
  }

  @Override
  public Command createCommand() {
    return new StatementFactory();
  }
}
