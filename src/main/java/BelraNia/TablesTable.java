package BelraNia;

import java.util.ArrayList;

final class TablesTable extends VirtualTable {
	public static final String TABLE_TYPE_NAME = "TABLES";

	private ArrayList<ConfigEntry> cachedRows = new ArrayList<ConfigEntry>();

	public TablesTable(TableContext context, ColumnMetadata[] columns) {
		super(context, columns);
	}

	/**
	 * The rows are built on the first read and reused until reset. An empty catalog is scanned
	 * again on every call, because it leaves the cache empty.
	 */
	@Override
	public DataReader readRows() throws Exception {
		if (this.cachedRows.size() > 0)
			return new ListDataReader(columns, this.cachedRows, LocaleFormat.DEFAULT);
		// Tables come before views within each schema, and both are listed under the same
		// TABLE_TYPE column.
		for (CatalogSchema catalog : this.metadata.getSchemas((String) null)) {
			for (TableMetadata table : this.metadata.getTables(null, catalog.getName())) {
				ConfigEntry row = ConfigEntryFactory.create();
				fillRow(row, table);
				this.cachedRows.add(row);
			}
			for (TableMetadata table : this.metadata.getViews(null, catalog.getName())) {
				ConfigEntry row = ConfigEntryFactory.create();
				fillRow(row, table);
				this.cachedRows.add(row);
			}
		}
		return new ListDataReader(this.columns, this.cachedRows, LocaleFormat.DEFAULT);
	}

	private void fillRow(ConfigEntry row, TableMetadata table) throws Exception {
		row.put("TABLE_CATALOG", table.getCatalog());
		row.put("TABLE_SCHEMA", table.getSchema());
		row.put("TABLE_NAME", table.getName());
		row.put("TABLE_TYPE", table.getType());
	}

	@Override
	public void reset() throws Exception {
		this.cachedRows.clear();
	}
}
