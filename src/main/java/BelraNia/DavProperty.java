/*
 * Holds one WebDav property as plain mutable fields (namespace, name, prefix, an int type, value
 * and encoding), with a getter and setter for each and no validation. The shorter constructors
 * chain to the full one, using namespace "DAV:", type 0 and empty strings for everything else.
 */
package BelraNia;

/**
 * Represents a WebDav property value.
 */
public class DavProperty extends EdmPropertyBase {
    private String name;
    private int type;
    private String value;
    private String encoding;
    private String namespace;
    private String prefix;

    public DavProperty() {
        this("DAV:", "", 0, "", "", "");
    }

    public DavProperty(String name) {
        this("DAV:", name, 0, "", "", "");
    }

    /**
     * Stores the arguments exactly as given, including nulls.
     */
    public DavProperty(String namespace, String name, int type, String value, String encoding, String prefix) {
        this.namespace = namespace;
        this.name = name;
        this.type = type;
        this.value = value;
        this.encoding = encoding;
        this.prefix = prefix;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getName() {
        return this.name;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public int getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Returns whatever the base class clone returns. The fields here are an int and immutable
     * Strings, so a field-wise copy shares nothing that can change.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
