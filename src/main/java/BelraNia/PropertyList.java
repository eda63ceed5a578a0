package BelraNia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The provider's connection-property table, one row per property. It is built from a flat array of
 * ten strings per property, in the columns of sys_connection_props: Name, ShortDescription, Type,
 * Values, Default, Category, Required, Value, IsSessionProperty, PropertyName.
 */
public class PropertyList {

  public static final String[] COLUMNS = { "Name", "ShortDescription", "Type", "Values", "Default",
      "Category", "Required", "Value", "IsSessionProperty", "PropertyName" };

  /** addRow appends the row as it is. */
  public static final int DEFAULT_OPTIONS = 0;

  private final ArrayList<ConnectionProperties> rows = new ArrayList<ConnectionProperties>();

  /** Reads the array in strides of ten; a trailing partial stride is ignored. */
  public PropertyList(String[] flat) {
    for (int i = 0; flat != null && i + COLUMNS.length <= flat.length; i += COLUMNS.length) {
      String[] fields = new String[COLUMNS.length];
      System.arraycopy(flat, i, fields, 0, COLUMNS.length);
      addRow(fields, DEFAULT_OPTIONS);
    }
  }

  public int size() {
    return this.rows.size();
  }

  public ConnectionProperties get(int index) {
    return this.rows.get(index);
  }

  /** Appends one property given as ten fields in column order. */
  public void addRow(String[] fields, int options) {
    PropertyRow row = new PropertyRow();
    for (int c = 0; c < COLUMNS.length; c++) {
      row.setValue(COLUMNS[c], c < fields.length && fields[c] != null ? fields[c] : "");
    }
    this.rows.add(row);
  }

  /** Sorts the rows by Name, without regard to case. */
  public void sort() {
    Collections.sort(this.rows, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(
        JsonUtil.valueOrDefault(a.get("Name"), ""), JsonUtil.valueOrDefault(b.get("Name"), "")));
  }

  public List<ConnectionProperties> getRows() {
    return this.rows;
  }
}
