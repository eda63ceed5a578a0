package BelraNia;

/**
 * A statement as the MySQL remoting server tells it apart (SET, USE, SHOW TABLES ...): the parsed
 * statement it was taken from stays its source and gives its SQL.
 */
abstract class MySqlCommand extends FromClause {
  private final FromClause source;

  protected MySqlCommand(FromClause source) {
    super(source == null ? null : source.getDialect());
    this.source = source;
    this.table = source == null ? null : source.getTable();
  }

  public FromClause getStatement() {
    return source;
  }

  @Override
  public String toSql() {
    return source == null ? "" : source.toSql();
  }

  @Override
  public Object clone() {
    // The command and its source are never changed after it is built, so a copy is itself.
    return this;
  }
}
