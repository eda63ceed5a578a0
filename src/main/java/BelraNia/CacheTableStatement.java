package BelraNia;

/**
 * CACHE of a list of tables: each table is loaded into the cache whole (CACHE table SELECT * FROM
 * table).
 */
public class CacheTableStatement extends FromClause {
  private ColumnList2<TableReference> tables = new ColumnList2<TableReference>();

  public CacheTableStatement(SqlDialect dialect) {
    super(dialect);
  }

  public ColumnList2<TableReference> getTables() {
    return tables;
  }

  public void setTables(ColumnList2<TableReference> tables) {
    this.tables = new ColumnList2<TableReference>(tables);
  }

  /** The CACHE statement of one of the tables. */
  public String toSql(TableReference table) {
    return "CACHE " + table.toSql() + " SELECT * FROM " + table.toSql();
  }

  @Override
  public String toSql() {
    StringBuilder sb = new StringBuilder();
    for (TableReference t : tables) {
      sb.append(sb.length() > 0 ? "; " : "").append(toSql(t));
    }
    return sb.toString();
  }

  @Override
  public Object clone() {
    CacheTableStatement copy = new CacheTableStatement(dialect);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(FromClause source) {
    super.copyFrom(source);
    tables = new ColumnList2<TableReference>(((CacheTableStatement) source).tables);
  }
}
