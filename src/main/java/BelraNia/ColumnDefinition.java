package BelraNia;

/**
 * A column as written in CREATE TABLE and ALTER TABLE: name, type name, size and scale (as text),
 * and its constraints.
 */
public class ColumnDefinition {
    public String name;
    public String dataType;
    public String size;
    public String scale;
    public boolean nullable = true;
    public boolean primaryKey;
    public boolean unique;
    /** Further column text, e.g. AutoIncrement. */
    public String extra = "";
}
