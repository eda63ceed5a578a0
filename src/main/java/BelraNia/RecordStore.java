package BelraNia;

/**
 * A store of records: writeRecord writes the bytes of data from offset as the record at index
 * (overwrite allows replacing a record already written) and reports whether it was written.
 */
public interface RecordStore {

  StoreInfo getInfo();

  boolean writeRecord(short index, byte[] data, int offset, boolean overwrite);

  TableDefinition getTable(String id) throws Exception;

  String formatName(ParsedQuery id, boolean sanitize) throws CodedException2;
}
