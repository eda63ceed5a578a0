package BelraNia;

/**
 * A named table of a statement: the statement and the session expression it belongs to, its name,
 * the reference it resolves to, its alias, its schema (DEFAULT_SCHEMA unless given) and the ORDER
 * BY its rows are read in.
 */
public abstract class BaseTable extends TableSource {
  /** The schema of the provider's own tables. */
  public static final String DEFAULT_SCHEMA = "JSON";

  protected final Session statement;
  protected final Session session;
  protected final String tableName;
  protected final TableReference reference;
  protected final String alias;
  protected final String schema;
  protected final OrderByClause orderBy;

  protected BaseTable(Session statement, Session session, String tableName, TableReference reference,
      String alias, String schema, OrderByClause orderBy) {
    this.statement = statement;
    this.session = session;
    this.tableName = tableName;
    this.reference = reference;
    this.alias = alias == null ? tableName : alias;
    this.schema = schema == null ? DEFAULT_SCHEMA : schema;
    this.orderBy = orderBy;
  }

  /** A copy of the table: the same names, and ORDER BY items in a list of its own. */
  protected BaseTable(BaseTable copy) {
    this.statement = copy.statement;
    this.session = copy.session;
    this.tableName = copy.tableName;
    this.reference = copy.reference;
    this.alias = copy.alias;
    this.schema = copy.schema;
    this.orderBy = copy.orderBy == null ? null : new OrderByClause(copy.orderBy);
  }
}
