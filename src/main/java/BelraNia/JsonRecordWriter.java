/*
 * Output contract for writing records field by field: values, flags, bytes and text are addressed
 * by a row id and column index, endRecord closes a row, and properties are key-value pairs.
 */
package BelraNia;

public interface JsonRecordWriter {
    void writeValue(String modelbid, int cid, String value);

    void writeBooleans(String rowbid, int size, boolean[] booleans);

    void writeBytes(String rowbid, byte[] buffer, boolean compressed);

    void writeTextAt(String rowbid, int cid, String text);

    void writeText(String rowbid, int cid, String text);

    void endRecord(String rowbid);

    void writeRecord(String objectname, byte[] tablekey, String attrname,
                     String parentbid, String rowbid, boolean[] booleans);

    void writeProperty(String key, String value);

}
