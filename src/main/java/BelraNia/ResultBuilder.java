package BelraNia;

import java.util.ArrayList;

/**
 * Builds a result in a given column layout; the tables the INFORMATION_SCHEMA keeps no rows for
 * come back as such a result without rows.
 */
class ResultBuilder {
  private final TableInfo[] columns;

  public ResultBuilder(TableInfo[] columns) {
    this.columns = columns == null ? new TableInfo[0] : columns;
  }

  public ResultSetWrapper build() {
    return new ListDataReader(columns, new ArrayList<ConnectionProperties>(), LocaleFormat.DEFAULT);
  }
}
