package BelraNia;

/**
 * Plain holder for result columns and a label; no copies are made.
 */
public class ResultHolder {

	private ResultColumn[] columns;
	private String label;

	public ResultColumn[] getColumns() {
		return columns;
	}

	public void setColumns(ResultColumn[] columns) {
		this.columns = columns;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
