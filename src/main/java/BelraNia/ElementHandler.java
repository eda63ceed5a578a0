/*
 * Declares output callbacks for attributes, numbered, indexed, tagged and qualified values, text,
 * bit arrays, entries, headers and triples. writeStart, writeValue and writeEnd each take a class
 * type, and writeValue also carries two tags and raw bytes.
 */
package BelraNia;

public interface ElementHandler extends OutputHandler {
	void writeAttribute(String attributeName, String attributeValue);
	void writeNumber(int ordinal, String value);
	void writeIndexed(String path, int ordinal, String attributeValue);
	void writeTagged(int ordinal, String value);
	void writeText(String name, String value);
	void writeBits(String key, boolean[] value);
	void writeEntry(String key, String path, String fileName, String fileType, String fileExtension1, boolean fileExtension2);
	void writeOptional(String name, int type, String value);
	void writeHeader(String section, String headerName, String headerVersion,String encoding);
	void writeStart(int classType);
	void writeValue(int classType, long tag, int tag1, byte[] value);
	void writeEnd(int classType);
	void writeQualified(int ordinal, String value);
	void writeTriple(int oid, String tagClass, String value);
}
