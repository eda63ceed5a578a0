package BelraNia;

import java.util.List;

/**
 * INFORMATION_SCHEMA.TABLES: one row per registered table or view (TABLE_TYPE BASE TABLE or VIEW).
 */
class TablesHandler extends AbstractRequestHandler {

  public TablesHandler(TableReference table, TableRegistry registry, TableInfo[] columns) {
    super(table, registry, columns);
  }

  @Override
  protected void addRows(List<ConnectionProperties> rows) throws Exception {
    for (TableDefinition t : tables()) {
      ConnectionProperties row = tableRow(t, "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME");
      row.setValue("TABLE_TYPE", t.isView() ? "VIEW" : "BASE TABLE");
      rows.add(row);
    }
  }
}
