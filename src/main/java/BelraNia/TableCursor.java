package BelraNia;

/**
 * The rows of one FROM table. A named table is read from the source with
 * SELECT * FROM table [WHERE the condition the source is given]; a derived table (a subquery) is
 * run by the engine itself through the model.
 */
public class TableCursor extends EngineCursor {
  private final ConnectionContext source;
  private final CursorFactory model;
  private final TableReference table;
  private final RowMapper mapper;
  private ResultSetWrapper rows;
  private Schema schema;
  private Row current;

  public TableCursor(ConnectionContext source, CursorFactory model, TableReference table, RowMapper mapper) {
    this.source = source;
    this.model = model;
    this.table = table;
    this.mapper = mapper;
  }

  private void open() throws Exception {
    if (rows != null) {
      return;
    }
    if (table.hasSubquery()) {
      NativeResultSet nrs = new NativeResultSet(mapper.getProvider(), model);
      nrs.openWith(table.getSubquery(), mapper.forQuery());
      rows = nrs;
    } else {
      if (source == null) {
        throw new JsonException("Engine", "No source to read the table [" + table.getName() + "] from.");
      }
      Session condition = mapper.getCondition(table);
      // the alias is kept, so a condition on alias.column reads as written
      String alias = table.getAlias() != null && !table.getAlias().equals(table.getName()) ? " AS " + Session.quoteName(table.getAlias()) : "";
      String sql = "SELECT * FROM " + table.getQualifiedName() + alias + (condition == null ? "" : " WHERE " + condition.toSql());
      ParsedQuery query = ParsedQuery.parse(sql);
      if (query.getFailure() != null) {
        throw query.getFailure();
      }
      rows = source.execute(new RowQuery(query, 1), mapper.getParams(), mapper.getSourceMode());
    }
    schema = new Schema(table.getAlias());
    TableInfo[] columns = rows.getColumns();
    for (TableInfo c : columns) {
      schema.add(table.getAlias(), c);
    }
  }

  @Override
  public Schema getSchema() throws Exception {
    open();
    return schema;
  }

  @Override
  public boolean moveNext() throws Exception {
    open();
    if (!rows.next()) {
      current = null;
      return false;
    }
    current = mapper.map(schema, rows);
    return true;
  }

  @Override
  public Object getCurrent() {
    return current;
  }

  @Override
  public void close() throws Exception {
    if (rows != null) {
      rows.close();
    }
  }
}
