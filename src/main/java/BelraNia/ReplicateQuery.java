package BelraNia;

/**
 * A REPLICATE statement read as the SELECT it runs for each table: the tables to replicate (all
 * tables and views with allTables, less the excluded ones), the columns to include per table
 * (Table1.Column1), and the select list, WHERE, GROUP BY, HAVING, ORDER BY and LIMIT of its
 * SELECT. Written out (toSql) it is the SELECT for its one table: the include columns, else the
 * select list, FROM the table.
 */
public class ReplicateQuery extends FromClause {
  private SelectQueryWithColumns select;
  private boolean allTables;
  private ColumnList2<TableReference> tables = new ColumnList2<TableReference>();
  private ColumnList2<TableReference> excludedTables = new ColumnList2<TableReference>();
  private ColumnList2<ColumnRef> includeColumns = new ColumnList2<ColumnRef>();
  private FromClause fromClause;
  private String options;

  public ReplicateQuery(SqlDialect dialect) {
    super(dialect);
    this.select = new SelectQueryWithColumns(dialect);
    this.select.setAllColumns(true);
  }

  /**
   * The REPLICATE statement of the query: REPLICATE alone replicates all tables; REPLICATE table
   * that table; with a SELECT (REPLICATE [table] SELECT ...) no table is listed and the statement
   * runs as written, the rows of the SELECT going into the table named (or the SELECT's table).
   */
  public static ReplicateQuery from(ParsedQuery query) {
    ReplicateQuery r = new ReplicateQuery(query.getStatement() == null ? null : query.getStatement().getDialect());
    KeywordCommand cmd = query.getReplicate() != null ? query.getReplicate() : query.getCache();
    if (cmd == null) {
      return r;
    }
    if (cmd.getStatement() instanceof SelectQueryWithColumns) {
      r.select = (SelectQueryWithColumns) ((SelectQueryWithColumns) cmd.getStatement()).clone();
      r.fromClause = cmd.getStatement();
    }
    if (cmd.getTable() != null && cmd.getStatement() == null) {
      r.tables.add(cmd.getTable());
    } else if (cmd.getStatement() == null) {
      r.allTables = true;
    }
    return r;
  }

  public boolean isAllTables() {
    return allTables;
  }

  public void setAllTables(boolean allTables) {
    this.allTables = allTables;
  }

  public ColumnList2<TableReference> getTables() {
    return tables;
  }

  @SuppressWarnings("unchecked")
  public void setTables(ColumnList2 tables) {
    this.tables = tables == null ? new ColumnList2<TableReference>() : tables;
  }

  public ColumnList2<TableReference> getExcludedTables() {
    return excludedTables;
  }

  @SuppressWarnings("unchecked")
  public void setExcludedTables(ColumnList2 tables) {
    this.excludedTables = tables == null ? new ColumnList2<TableReference>() : tables;
  }

  public ColumnList2<ColumnRef> getIncludeColumns() {
    return includeColumns;
  }

  @SuppressWarnings("unchecked")
  public void setIncludeColumns(ColumnList2 columns) {
    this.includeColumns = columns == null ? new ColumnList2<ColumnRef>() : columns;
  }

  public void setFromClause(FromClause fromClause) {
    this.fromClause = fromClause;
  }

  @Override
  public ColumnList2<ColumnRef> getColumns() {
    return select.isAllColumns() ? null : select.getColumns();
  }

  /** null keeps every column (*). */
  @SuppressWarnings("rawtypes")
  public void setColumns(ColumnList2 columns) {
    if (columns == null) {
      select.setAllColumns(true);
    } else {
      select.setColumns(columns);
      select.setAllColumns(false);
    }
  }

  public Session getWhere() {
    return select.getWhere();
  }

  public void setWhere(Session where) {
    select.setWhere(where);
  }

  public Session getLimit() {
    return select.getLimit();
  }

  public void setLimit(Session limit) {
    select.setLimit(limit);
  }

  public ColumnList2<OrderClause> getOrderBy() {
    return select.getOrderBy();
  }

  public void setOrderBy(ColumnList2<OrderClause> orderBy) {
    select.getOrderBy().clear();
    select.getOrderBy().addAll(orderBy);
  }

  public ColumnList2<GroupItem> getGroupBy() {
    return select.getGroupBy();
  }

  public void setGroupBy(ColumnList2<GroupItem> groupBy) {
    select.getGroupBy().clear();
    select.getGroupBy().addAll(groupBy);
  }

  public Session getHaving() {
    return select.getHaving();
  }

  public void setHaving(Session having) {
    select.setHaving(having);
  }

  /** The options written after the statement, as given. */
  public String getOptions() {
    return options;
  }

  public void setOptions(String options) {
    this.options = options;
  }

  public void setTable(TableReference table) {
    this.table = table;
  }

  @Override
  public String toSql() {
    SelectQueryWithColumns out = (SelectQueryWithColumns) select.clone();
    if (includeColumns.size() > 0) {
      ColumnList2<ColumnRef> names = new ColumnList2<ColumnRef>();
      for (ColumnRef c : includeColumns) {
        names.add(new ColumnRef(c.getName()));
      }
      out.setColumns(names);
      out.setAllColumns(false);
    }
    if (table != null) {
      out.setTable(table);
    }
    return out.toSql();
  }

  @Override
  public Object clone() {
    ReplicateQuery copy = new ReplicateQuery(dialect);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(FromClause source) {
    super.copyFrom(source);
    ReplicateQuery r = (ReplicateQuery) source;
    select = (SelectQueryWithColumns) r.select.clone();
    allTables = r.allTables;
    tables = new ColumnList2<TableReference>(r.tables);
    excludedTables = new ColumnList2<TableReference>(r.excludedTables);
    includeColumns = new ColumnList2<ColumnRef>(r.includeColumns);
    fromClause = r.fromClause;
    options = r.options;
  }
}
