package BelraNia;

/**
 * The tables a statement reads: its table, the tables joined to it, and those of the subqueries
 * it reads from, in that order.
 */
public final class TableCollector {
  private TableCollector() {
  }

  public static ColumnList2<TableReference> collectTables(FromClause statement) {
    ColumnList2<TableReference> tables = new ColumnList2<TableReference>();
    if (statement != null && statement.getTable() != null) {
      add(tables, statement.getTable());
      for (TableReference t : statement.getJoins()) {
        add(tables, t);
      }
    }
    return tables;
  }

  private static void add(ColumnList2<TableReference> tables, TableReference t) {
    if (t.hasSubquery()) {
      tables.addAll(collectTables(t.getSubquery()));
    } else if (t.getName() != null) {
      tables.add(t);
    }
  }

  /** A copy of the table with another catalog, schema and name and the same alias (the old name when it had none) and joins. */
  static TableReference rename(TableReference t, String catalog, String schema, String name) {
    String alias = t.getAlias() != null ? t.getAlias() : t.getName();
    TableReference copy = new TableReference(catalog, schema, name, alias);
    if (t.hasJoin()) {
      copy.setJoin(t.getJoinType(), t.getJoinTable(), t.getJoinCondition());
    }
    return copy;
  }
}
