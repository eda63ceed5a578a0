package BelraNia;

import java.util.List;

/**
 * INFORMATION_SCHEMA.KEY_COLUMN_USAGE: the primary key columns of the registered tables (constraint
 * PRIMARY, in key order), then one row per column that references another table ("table.column"),
 * with the referenced table and column.
 */
class KeyColumnUsageHandler extends AbstractRequestHandler {

  public KeyColumnUsageHandler(TableReference table, TableRegistry registry, TableInfo[] columns) {
    super(table, registry, columns);
  }

  @Override
  protected void addRows(List<ConnectionProperties> rows) throws Exception {
    for (TableDefinition t : tables()) {
      int position = 0;
      for (TableInfo c : t.getColumns()) {
        if (c.isKey()) {
          ConnectionProperties row = keyRow(t, c, "PRIMARY");
          row.setValue("ORDINAL_POSITION", String.valueOf(++position));
          rows.add(row);
        }
      }
      for (TableInfo c : t.getColumns()) {
        String ref = c.getReference();
        int dot = ref == null ? -1 : ref.lastIndexOf('.');
        if (dot <= 0) {
          continue;
        }
        String refTable = ref.substring(0, dot);
        String refColumn = ref.substring(dot + 1);
        ConnectionProperties row = keyRow(t, c,
            "FK_" + t.getName() + "_" + c.getName() + "_REF_" + refTable + "_" + refColumn);
        row.setValue("ORDINAL_POSITION", "1");
        row.setValue("POSITION_IN_UNIQUE_CONSTRAINT", "1");
        row.setValue("REFERENCED_TABLE_SCHEMA", t.getSchema());
        row.setValue("REFERENCED_TABLE_NAME", refTable);
        row.setValue("REFERENCED_COLUMN_NAME", refColumn);
        rows.add(row);
      }
    }
  }

  private static ConnectionProperties keyRow(TableDefinition t, TableInfo c, String constraint)
      throws JsonException {
    ConnectionProperties row = tableRow(t, "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME");
    row.setValue("CONSTRAINT_CATALOG", t.getCatalog());
    row.setValue("CONSTRAINT_SCHEMA", t.getSchema());
    row.setValue("CONSTRAINT_NAME", constraint);
    row.setValue("COLUMN_NAME", c.getName());
    return row;
  }
}
