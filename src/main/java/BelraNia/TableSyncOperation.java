/*
 * Makes a cache table's schema match the incoming columns, then bulk-inserts rows into it.
 * prepareSchema reads the ddlOperations setting to decide whether create, drop and alter are
 * allowed. It then drops, creates or alters the table as the options ask and returns the table's
 * actual columns. executeCached may truncate the table first and then hands the rows to a
 * BulkAction.
 */
package BelraNia;

class TableSyncOperation extends TableSchemaSync {
	public TableSyncOperation(CacheDatabase connection, ConnectionLog tracer) {
		super(connection, tracer, 3);
	}

	@Override
	protected TableInfo[] prepareSchema(CacheState state, TableName tx, TableInfo[] tis, CacheOptions mode)
			throws Exception {
		String backup = JsonUtil.toUpperCase(this.connection.getSettings().ddlOperations);
		// A null ddlOperations allows every operation; otherwise each one is allowed only if the
		// upper-cased text contains its word, so "create,alter" allows create and alter but not
		// drop.
		boolean supportCreate = ((backup == null) || (backup.contains("CREATE")));
		boolean supportDrop = ((backup == null) || (backup.contains("DROP")));
		boolean supportAlter = ((backup == null) || (backup.contains("ALTER")));

		TableInfo[] tix = null;
		// A failed column lookup is treated as a missing table.
		try {
			tix = this.connection.getColumns(tx.getCatalog(), tx.getSchema(), tx.getTable());
		} catch (Exception ex) {
			tix = null;
		}
		boolean exists = (tix != null) && (tix.length > 0);
		// Schema option 1 asks for an existing table to be dropped and recreated; if dropping is
		// not allowed, the table is kept and may be altered instead.
		if ((exists) && (mode.hasSchemaOption(1))) {
			if (supportDrop) {
				dropTable(tx);
				exists = false;
			} else {
				log(2, "", "Skipped table dropping operation.", null);
			}
		}

		boolean updated = false;
		if (exists) {
			if (supportAlter) {
				if (applySchemaChanges(tx, tis, tix, mode)) {
					updated = true;
				}
			} else {
				log(2, "", "Skipped table schema alteration operation.", null);
			}

		} else if (supportCreate) {
			tx = createTable(tx, tis);
			updated = true;
			// Marks the table as new; executeCached truncates only while tableCreated is false.
			state.tableCreated = true;
		} else {
			log(2, "", "Skipped table creation operation.", null);
		}
		// Columns are read again after a change so the caller sees the table as it now stands.
		if (updated) {
			tix = this.connection.getColumns(tx.getCatalog(), tx.getSchema(), tx.getTable());
		}
		// The incoming columns are kept only when no table columns were read and creation is not
		// allowed; otherwise the read columns, possibly null, replace them.
		if (((tix != null) && (tix.length > 0)) || (supportCreate)) {
			tis = tix;
		}

		return tis;
	}

	@Override
	protected SyncResult executeCached(ResultSetWrapper reader, TableName tx, CacheOptions mode) throws Exception {
		CacheAction inserter = new BulkAction(this.connection, this.logger);
		// Cleanup option 1 truncates the table before inserting, unless the table has just been
		// created.
		if ((mode.hasCleanupOption(1)) && (!this.state.tableCreated)) {
			truncateTable(this.state, tx);
		}
		return inserter.execute(reader, tx, this.state.columns, mode);
	}

	/**
	 * A failure is logged and rethrown, so the sync stops instead of inserting into a table that
	 * was not truncated.
	 */
	private void truncateTable(CacheState state, TableName tx) throws Exception {
		try {
			CacheSchemaUtil.truncateTable(this.connection, tx);
			state.truncated = true;
			log(5, "", "Truncated the table '{0}'.", new String[] { tx.quote('[', ']') });
		} catch (Exception err) {
			log(1, "", "Unable to truncate the table '{0}'. Error: {1}",
					new String[] { tx.quote('[', ']'), JsonUtil.getMessage(err) });
			throw err;
		}
	}

	private void dropTable(TableName tx) throws Exception {
		try {
			CacheSchemaUtil.dropTable(this.connection, tx);
			this.connection.log(5, "Dropped the table {0}.", new String[] { tx.quote('[', ']') });
		} catch (Exception err) {
			this.connection.log(2, "Unable to drop the table: {0}. Error: {1}",
					new String[] { tx.quote('[', ']'), JsonUtil.getMessage(err) });
			throw err;
		}
	}
}
