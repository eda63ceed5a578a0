package BelraNia;

import java.util.List;

/**
 * INFORMATION_SCHEMA.VIEWS: one row per registered view; views are not updatable.
 */
class ViewsHandler extends AbstractRequestHandler {

  public ViewsHandler(TableReference table, TableRegistry registry, TableInfo[] columns) {
    super(table, registry, columns);
  }

  @Override
  protected void addRows(List<ConnectionProperties> rows) throws Exception {
    for (TableDefinition t : tables()) {
      if (!t.isView()) {
        continue;
      }
      ConnectionProperties row = tableRow(t, "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME");
      row.setValue("IS_UPDATABLE", "NO");
      rows.add(row);
    }
  }
}
