package BelraNia;

/**
 * The rows a statement got from the local copy of its tables in the cache database, shown under
 * the statement's own column names: result column i takes the alias (else the name) of select
 * item i, when the statement names as many columns as the result has.
 */
public class CachedResultSet extends ForwardingResultSet implements StatementResult {
  private final FromClause statement;
  private final MetadataSource connection;
  private TableInfo[] columns;

  public CachedResultSet(ResultSetWrapper reader, FromClause statement, MetadataSource connection) {
    super(reader);
    this.statement = statement;
    this.connection = connection;
  }

  @Override
  public FromClause getFromClause() {
    return statement;
  }

  @Override
  public TableInfo[] getColumns() throws Exception {
    if (columns == null) {
      TableInfo[] local = reader.getColumns();
      ColumnList2<ColumnRef> items = statement == null ? null : statement.getColumns();
      if (items == null || items.size() != local.length) {
        columns = local;
      } else {
        columns = new TableInfo[local.length];
        for (int i = 0; i < local.length; i++) {
          ColumnRef item = items.get(i);
          String name = item.hasAlias() ? item.getAlias() : item.getName();
          TableInfo c = local[i];
          columns[i] = name == null || item instanceof Wildcard ? c
              : TableInfo.copyWith(c, c.getOrdinal(), c.getDataType(), c.getCatalog(), c.getSchema(), c.getTableName(),
                  c.getBaseTableName(), name, c.getBaseColumnName(), c.getTypeName(), 0, c.getColumnSize(),
                  c.getPrecision(), c.getScale(), c.getDefaultValue(), c.isAutoIncrement(), c.isReadOnly(), c.isHidden(),
                  c.isNullable(), c.isUnique(), c.isKey(), c.isGenerated(), c.getDescription(), c.getReference());
        }
      }
    }
    return columns;
  }
}
