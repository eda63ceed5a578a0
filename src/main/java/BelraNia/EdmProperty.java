/*
 * Holds one named property value with an optional namespace, label and EDM type name, plus a null
 * flag that follows the value. setValue recomputes the flag on each call, while setNullValue can
 * force it. getTypeCode reduces the EDM type name to a small integer code.
 */
package BelraNia;

/**
 * A named property value with an optional OData field type (e.g. Edm.Double).
 */
public class EdmProperty extends EdmPropertyBase {
    private String namespace;
    private String name;
    private String value;
    private String label;
    private boolean nullValue;
    private String edmType;

    public EdmProperty() {
    }

    public EdmProperty(String name, String value) {
        setName(name);
        setValue(value);
    }

    public EdmProperty(String name, String value, String edmType) {
        setName(name);
        setValue(value);
        setEdmType(edmType);
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        // Null and empty strings both set the flag, so setValue("") reads as a null value.
        nullValue = JsonUtil.isNullOrEmpty(value);
    }

    public String getLabel() {
        return label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public boolean isNullValue() {
        return nullValue;
    }

    /**
     * Clearing the flag leaves the value as it was. Setting it replaces the value with an empty
     * string.
     */
    public void setNullValue(boolean nullValue) {
        this.nullValue = nullValue;
        if (nullValue)
            value = "";
    }

    public String getEdmType() {
        return edmType;
    }

    public void setEdmType(String edmType) {
        this.edmType = edmType;
    }

    // Maps the EDM type name to a type code: 3 for numbers, 4 for booleans, 2 otherwise.
    public int getTypeCode() {
        // The checks match substrings, so Edm.Int32 and Edm.Int64 give 3 and Edm.Boolean gives 4.
        // A null or empty type, or Edm.String, gives 2.
        if (!JsonUtil.isNullOrEmpty(edmType)) {
            if (edmType.indexOf("Edm.Double") >= 0 || edmType.indexOf("Edm.Float") >= 0 || edmType.indexOf("Edm.Int") >= 0) {
                return 3;
            }
            if (edmType.indexOf("Edm.Boolean") >= 0) {
                return 4;
            }
        }
        return 2;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
