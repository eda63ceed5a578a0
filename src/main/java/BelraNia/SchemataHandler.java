package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.SCHEMATA: one row per schema of the registered tables.
 */
class SchemataHandler extends AbstractRequestHandler {

  public SchemataHandler(TableReference table, TableRegistry registry, TableInfo[] columns) {
    super(table, registry, columns);
  }

  @Override
  protected void addRows(List<ConnectionProperties> rows) throws Exception {
    List<String> seen = new ArrayList<String>();
    for (TableDefinition t : tables()) {
      String key = (t.getCatalog() + "\u0000" + t.getSchema()).toLowerCase();
      if (seen.contains(key)) {
        continue;
      }
      seen.add(key);
      ConnectionProperties row = tableRow(t, "CATALOG_NAME", "SCHEMA_NAME", null);
      row.setValue("DEFAULT_CHARACTER_SET_NAME", "utf8");
      row.setValue("DEFAULT_COLLATION_NAME", "utf8_general_ci");
      rows.add(row);
    }
  }
}
