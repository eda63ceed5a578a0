package BelraNia;

import java.util.List;

/**
 * INFORMATION_SCHEMA.TABLE_CONSTRAINTS: a PRIMARY KEY constraint for every registered table with a
 * key column.
 */
class TableConstraintsHandler extends AbstractRequestHandler {

  public TableConstraintsHandler(TableReference table, TableRegistry registry, TableInfo[] columns) {
    super(table, registry, columns);
  }

  @Override
  protected void addRows(List<ConnectionProperties> rows) throws Exception {
    for (TableDefinition t : tables()) {
      for (TableInfo c : t.getColumns()) {
        if (c.isKey()) {
          ConnectionProperties row = tableRow(t, "CONSTRAINT_CATALOG", "CONSTRAINT_SCHEMA", null);
          row.setValue("CONSTRAINT_NAME", "PRIMARY");
          row.setValue("TABLE_SCHEMA", t.getSchema());
          row.setValue("TABLE_NAME", t.getName());
          row.setValue("CONSTRAINT_TYPE", "PRIMARY KEY");
          rows.add(row);
          break;
        }
      }
    }
  }
}
