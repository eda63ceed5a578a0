package BelraNia;

/**
 * Writes the rows of a CACHE statement into the cache table while they are read (live mode).
 * prepare keeps a snapshot of the table as it was, so a failed run can put it back: restore
 * replaces the rows of the table with those of the snapshot, and close drops the snapshot.
 */
public class LiveCacheUpdater {
  private final CacheDatabase db;
  private final TableInfo[] columns;
  private final CacheCommand command;
  /** True from prepare until the update completes or is aborted. */
  public boolean active;
  public boolean hasSnapshot;
  /** The table the snapshot was copied into. */
  public TableReference snapshot;

  public LiveCacheUpdater(CacheDatabase db, TableInfo[] columns, CacheCommand command) {
    this.db = db;
    this.columns = columns;
    this.command = command;
  }

  /** Copies the rows of the cache table of the command into a snapshot table, when the table exists. */
  public void prepare(CacheCommand command) throws Exception {
    TableReference table = this.db.getCacheTable(command.getTable());
    if (this.db.hasTable(command.getTable())) {
      TableReference copy = new TableReference(table.getCatalog(), table.getSchema(), table.getName() + "_SNAPSHOT");
      this.snapshot = this.db.createTableLike(table, copy, true);
      this.db.executeUpdate("INSERT INTO " + this.db.formatTable(copy) + " SELECT * FROM " + this.db.formatTable(table));
      this.hasSnapshot = true;
    }
    this.active = true;
  }

  /** Writes the current row of the reader into the cache table; with advance, moves the reader on and returns whether there is another row. */
  public boolean processRow(ResultSetWrapper rs, boolean advance) throws Exception {
    if (!this.active) {
      throw new JsonException("CacheException", "The live cache update of [" + this.command.getTable().getName() + "] is not active.");
    }
    this.db.mergeRow(rs);
    return advance ? rs.next() : true;
  }

  /** Stops the update; later rows are refused. */
  public void abort() {
    this.active = false;
  }

  /** Replaces the rows of the cache table with those of the snapshot table. */
  public void restore(TableReference snapshot) throws Exception {
    TableReference table = this.db.getCacheTable(this.command.getTable());
    CacheSchemaUtil.truncateTable(this.db, table);
    this.db.executeUpdate("INSERT INTO " + this.db.formatTable(table) + " SELECT * FROM " + this.db.formatTable(snapshot));
  }

  /** Drops the snapshot table. */
  public void close() throws Exception {
    this.active = false;
    if (this.hasSnapshot) {
      this.hasSnapshot = false;
      CacheSchemaUtil.dropTable(this.db, this.snapshot);
    }
  }

  /** Ends the update; with restoreSnapshot the table gets its rows from before the update back first. */
  public void complete(boolean restoreSnapshot) throws Exception {
    if (restoreSnapshot && this.hasSnapshot) {
      restore(this.snapshot);
    }
    close();
  }
}
