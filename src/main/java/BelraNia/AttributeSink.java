/*
 * Declares callbacks that set attribute values by name in counted, indexed, named, bit-array and
 * binary forms, and that remove an attribute by name.
 */
package BelraNia;

public interface AttributeSink extends Marker {
	void setAttribute(String name, int counter, String value);
	void setIndexedAttribute(String name, int index, String value);
	void setNamedAttribute(String name, int index, String value);
	void setBitAttribute(String name, int pos, boolean[] values);
	void setBinaryAttribute(String name, byte[] value, boolean truncated);
	void removeAttribute(String name);
}
