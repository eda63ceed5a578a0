/*
 * Holds a result's column descriptions and a label in plain mutable fields, with no copying or
 * validation.
 */
package BelraNia;

public class ResultHolder {

	private TableInfo[] columns;
	private String label;

	public TableInfo[] getColumns() {
		return columns;
	}

	public void setColumns(TableInfo[] columns) {
		this.columns = columns;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
