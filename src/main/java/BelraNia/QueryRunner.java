package BelraNia;

/**
 * Runs an ordinary query on a connection: prepare makes the connection's statement for it (of the
 * command type, 1 = SQL text), run executes it with the parameters.
 */
class QueryRunner {
  private AbstractStatement statement;

  public void prepare(JsonConnection connection, ParsedQuery query, int commandType) throws Exception {
    this.statement = connection.createCommand().createStatement(connection, commandType, query.getSql());
  }

  public ResultSetWrapper run(QueryParams parameters) throws Exception {
    if (this.statement == null) {
      throw new JsonException("", Messages.get("The query was not prepared."));
    }
    return this.statement.execute(parameters);
  }
}
