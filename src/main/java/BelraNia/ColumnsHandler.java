package BelraNia;

import java.sql.Types;
import java.util.List;

/**
 * INFORMATION_SCHEMA.COLUMNS: one row per column of the registered tables, in column order.
 */
class ColumnsHandler extends AbstractRequestHandler {

  public ColumnsHandler(TableReference table, TableRegistry registry, TableInfo[] columns) {
    super(table, registry, columns);
  }

  @Override
  protected void addRows(List<ConnectionProperties> rows) throws Exception {
    for (TableDefinition t : tables()) {
      TableInfo[] cols = t.getColumns();
      for (int i = 0; i < cols.length; i++) {
        TableInfo c = cols[i];
        ConnectionProperties row = tableRow(t, "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME");
        row.setValue("COLUMN_NAME", c.getName());
        row.setValue("ORDINAL_POSITION", String.valueOf(i + 1));
        row.setValue("COLUMN_DEFAULT", c.getDefaultValue());
        row.setValue("IS_NULLABLE", c.isNullable() ? "YES" : "NO");
        row.setValue("DATA_TYPE", c.getDataTypeName() == null ? null : c.getDataTypeName().toLowerCase());
        if (isText(c.getDataType()) && c.getLength() > -1) {
          row.setValue("CHARACTER_MAXIMUM_LENGTH", String.valueOf(c.getLength()));
        }
        if (!isText(c.getDataType()) && c.getPrecision() > -1) {
          row.setValue("NUMERIC_PRECISION", String.valueOf(c.getPrecision()));
        }
        if (c.getScale() > -1) {
          row.setValue("NUMERIC_SCALE", String.valueOf(c.getScale()));
        }
        row.setValue("COLUMN_KEY", c.isKey() ? "PRI" : "");
        row.setValue("EXTRA", c.isAutoIncrement() ? "auto_increment" : "");
        row.setValue("COLUMN_COMMENT", JsonUtil.valueOrDefault(c.getDescription(), ""));
        rows.add(row);
      }
    }
  }

  private static boolean isText(int sqlType) {
    return sqlType == Types.VARCHAR || sqlType == Types.CHAR || sqlType == Types.LONGVARCHAR
        || sqlType == Types.NVARCHAR || sqlType == Types.NCHAR || sqlType == Types.CLOB;
  }
}
