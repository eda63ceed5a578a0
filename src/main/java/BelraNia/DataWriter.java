package BelraNia;

/**
 * Receives table data as it is written.
 */
public interface DataWriter extends DataTarget {
  /**
   * Sets the count of the columns in the table record.
   * 
   * @param count the count of the columns.
   */
  void setColumnCount(int count);

  /**
   * Sets the name of a column.
   * 
   * @param columnIndex the index of the column.
   * @param columnName the column name.
   */
  void setColumnName(int columnIndex, String columnName);

  /**
   * Sets the type of the column.
   * 
   * @param systemType the type of the column.
   */
  void setColumnType(int systemType);

  /**
   * Writes blob data.
   * 
   * @param recordNumber the record number.
   * @param columnIndex the index of the column.
   * @param position the position to write at.
   * @param data the data to write.
   */
  void writeBlob(int recordNumber, long columnIndex, int position, byte[] data);

  /**
   * Adds one record.
   */
  void writeRecord(String tableName, String recordNumber, String columnName, int runTimeId, String serialId, long systemType);

  /**
   * Adds a data index.
   * 
   * @param tableName the table name.
   * @param columnIndex the index of the column.
   * @param indexName the index name.
   * @param indexProperties the index properties.
   */
  void writeIndex(String tableName, int columnIndex, String indexName, String indexProperties);

  /**
   * Writes the flags of the columns of a record.
   * 
   * @param length the length of the record.
   * @param columnCount the count of the columns.
   * @param flags the flags of the columns.
   */
  void writeNullFlags(int length, int columnCount, boolean[] flags);
}
