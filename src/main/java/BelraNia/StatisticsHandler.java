package BelraNia;

import java.util.List;

/**
 * INFORMATION_SCHEMA.STATISTICS: one row per index column of the registered tables.
 */
class StatisticsHandler extends AbstractRequestHandler {

  public StatisticsHandler(TableReference table, TableRegistry registry, TableInfo[] columns) {
    super(table, registry, columns);
  }

  @Override
  protected void addRows(List<ConnectionProperties> rows) throws Exception {
    for (TableDefinition t : tables()) {
      for (ForeignKeyInfo index : t.getIndexes()) {
        ConnectionProperties row = tableRow(t, "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME");
        row.setValue("NON_UNIQUE", index.isUnique() ? "0" : "1");
        row.setValue("INDEX_SCHEMA", t.getSchema());
        row.setValue("INDEX_NAME", index.isPrimaryKey() ? "PRIMARY" : index.getIndexName());
        row.setValue("SEQ_IN_INDEX", String.valueOf(index.getOrdinal()));
        row.setValue("COLUMN_NAME", index.getColumnName());
        row.setValue("COLLATION", index.getSortOrderOrDefault("A").toUpperCase().startsWith("D") ? "D" : "A");
        rows.add(row);
      }
    }
  }
}
