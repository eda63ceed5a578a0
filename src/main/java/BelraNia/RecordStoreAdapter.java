/*
 * Exposes a RecordStore through StorageAccess by forwarding calls to it. It also holds a
 * StoreCursor set by callers, which is never passed to the store.
 */
package BelraNia;

class RecordStoreAdapter
  implements StorageAccess
{
  private RecordStore store;
  private StoreCursor cursor;

  public RecordStoreAdapter(RecordStore store)
  {
    this.store = store;
  }

  @Override
  public long getLength()
  {
    // Length and stats come from a fresh getInfo call each time and are not cached here.
    return store.getInfo().length;
  }

  @Override
  public StoreStats getStats()
  {
    return store.getInfo().stats;
  }

  /**
   * Both write methods pass false as the last argument. writeRecord drops the boolean the store
   * returns, while tryWriteRecord hands it back.
   */
  @Override
  public void writeRecord(short index, byte[] data, int offset)
  {
    store.writeRecord(index, data, offset, false);
  }

  @Override
  public TableDefinition getTable(String id)
    throws Exception
  {
    return store.getTable(id);
  }

  @Override
  public String formatName(ParsedQuery id, boolean sanitize)
    throws CodedException2
  {
    return store.formatName(id, sanitize);
  }

  @Override
  public boolean tryWriteRecord(short index, byte[] data, int offset)
  {
    return store.writeRecord(index, data, offset, false);
  }

  @Override
  public void setCursor(StoreCursor connection)
  {
    cursor = connection;
  }

  @Override
  public StoreCursor getCursor()
  {
    return cursor;
  }

  @Override
  public boolean hasCursor() {
    return cursor != null;
  }
}
