package BelraNia;

/**
 * A table of the cache database: [catalog.][schema.]name, with the quoted forms the cache code
 * writes into its messages and statements.
 */
public class TableName extends TableReference {
    public TableName(String catalog, String schema, String name) {
        super(catalog, schema, name);
    }

    /** The name as shown in messages: every part in brackets. */
    public String getDisplayName() {
        return quoteName('[', ']');
    }

    public String toQuotedString(char open, char close) {
        return quoteName(open, close);
    }

    public String quote(char open, char close) {
        return quoteName(open, close);
    }
}
