package BelraNia;

/**
 * Access to a record store: its length and statistics, writing a record at an index, the tables
 * it holds, the formatting of names, and the cursor that walks it.
 */
public interface StorageAccess {

  long getLength();

  StoreStats getStats();

  void writeRecord(short index, byte[] data, int offset);

  /** Writes the record and reports whether it was written. */
  boolean tryWriteRecord(short index, byte[] data, int offset);

  TableDefinition getTable(String id) throws Exception;

  String formatName(ParsedQuery id, boolean sanitize) throws CodedException2;

  void setCursor(StoreCursor cursor);

  StoreCursor getCursor();

  boolean hasCursor();
}
