package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of one INFORMATION_SCHEMA table from the registered tables. The target
 * (catalog) and location (schema) the query was qualified with narrow the tables described; the
 * INFORMATION_SCHEMA itself as a name narrows nothing. The rows come back in the layout of the
 * table (columns), read by column name.
 */
abstract class AbstractRequestHandler {
  protected static final String INFORMATION_SCHEMA = "INFORMATION_SCHEMA";

  protected final TableReference table;
  protected final TableRegistry registry;
  protected final TableInfo[] columns;
  protected String target;
  protected String location;

  protected AbstractRequestHandler(TableReference table, TableRegistry registry, TableInfo[] columns) {
    this.table = table;
    this.registry = registry;
    this.columns = columns == null ? new TableInfo[0] : columns;
  }

  public void setTarget(String catalog) {
    this.target = catalog;
  }

  public void setLocation(String schema) {
    this.location = schema;
  }

  public ResultSetWrapper createOperation() throws Exception {
    List<ConnectionProperties> rows = new ArrayList<ConnectionProperties>();
    addRows(rows);
    return new ListDataReader(columns, rows, LocaleFormat.DEFAULT);
  }

  protected abstract void addRows(List<ConnectionProperties> rows) throws Exception;

  /** The registered tables within the target and location. */
  protected List<TableDefinition> tables() {
    List<TableDefinition> found = new ArrayList<TableDefinition>();
    if (registry == null) {
      return found;
    }
    for (TableDefinition t : registry.getTables()) {
      if (narrows(target) && !target.equalsIgnoreCase(t.getCatalog())) {
        continue;
      }
      if (narrows(location) && !location.equalsIgnoreCase(t.getSchema())) {
        continue;
      }
      found.add(t);
    }
    return found;
  }

  /** A new row holding the catalog, schema and name of the table under the given column names. */
  protected static ConnectionProperties tableRow(TableDefinition t, String catalogColumn,
      String schemaColumn, String nameColumn) throws JsonException {
    ConnectionProperties row = RowFactory.newRow();
    row.setValue(catalogColumn, t.getCatalog());
    row.setValue(schemaColumn, t.getSchema());
    if (nameColumn != null) {
      row.setValue(nameColumn, t.getName());
    }
    return row;
  }

  private static boolean narrows(String name) {
    return !JsonUtil.isNullOrEmpty(name) && !INFORMATION_SCHEMA.equalsIgnoreCase(name);
  }
}
