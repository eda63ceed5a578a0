/*
 * Serves a virtual TABLES table that lists every table and view of each schema in the catalog
 * metadata as catalog, schema, name and type rows. createCursor builds the rows once and reuses
 * them until reset clears the cache.
 */
package BelraNia;

import java.util.ArrayList;

final class TablesTable extends VirtualTable {
	public static final String TABLE_TYPE_NAME = "TABLES";

	private ArrayList<ConnectionProperties> cachedRows = new ArrayList<ConnectionProperties>();
	private final CatalogMetadata metadata;

	public TablesTable(Database context, CatalogMetadata metadata, TableInfo[] columns) {
		super(context, columns);
		this.metadata = metadata;
	}

	@Override
	public ResultSetWrapper createCursor() throws Exception {
		// Cached rows are reused; a catalog with no tables or views leaves the cache empty, so
		// every call then queries the metadata again.
		if (this.cachedRows.size() > 0)
			return new ListDataReader(columns, this.cachedRows, LocaleFormat.DEFAULT);
		ArrayList<ConnectionProperties> rows = new ArrayList<ConnectionProperties>();
		for (ColumnInfo catalog : this.metadata.getSchemas((String) null)) {
			for (ProcedureInfo table : this.metadata.getTables(null, catalog.getName())) {
				ConnectionProperties row = RowFactory.newRow();
				fillRow(row, table);
				rows.add(row);
			}
			// Views follow the tables of the same schema.
			for (ProcedureInfo table : this.metadata.getViews(null, catalog.getName())) {
				ConnectionProperties row = RowFactory.newRow();
				fillRow(row, table);
				rows.add(row);
			}
		}
		this.cachedRows = rows;
		return new ListDataReader(this.columns, this.cachedRows, LocaleFormat.DEFAULT);
	}

	private void fillRow(ConnectionProperties row, ProcedureInfo table) throws Exception {
		row.setValue("TABLE_CATALOG", table.getCatalog());
		row.setValue("TABLE_SCHEMA", table.getSchema());
		row.setValue("TABLE_NAME", table.getName());
		row.setValue("TABLE_TYPE", table.getType());
	}

	@Override
	public void reset() throws Exception {
		// Clearing makes the next createCursor rebuild its rows from the metadata.
		this.cachedRows.clear();
	}
}
