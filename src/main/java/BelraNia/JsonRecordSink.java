/*
 * Receives records, each with name, key bytes, ids and assigned-field flags, plus properties.
 */
package BelraNia;

public interface JsonRecordSink {
    void writeRecord(String name, byte[] keys, String parentbid, String bid, String cid, boolean[] assignedFields);

    void writeProperty(String name, String value);
}
