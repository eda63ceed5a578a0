package BelraNia;

/**
 * One statement of a query text to run against a source: the parsed statement and its index in
 * the text.
 */
public class RowQuery {
    private final ParsedQuery query;
    private final int index;

    public RowQuery(ParsedQuery query, int index) {
        this.query = query;
        this.index = index;
    }

    public ParsedQuery getSqlText() {
        return this.query;
    }

    public int getIndex() {
        return this.index;
    }

    private ResultSetWrapper result;
    private java.util.Hashtable<String, String> types;

    /** A prepared query: the driver's prepared result and the column types of its tables. */
    public void setResult(ResultSetWrapper result, java.util.Hashtable<String, String> types) {
        this.result = result;
        this.types = types;
    }

    public ResultSetWrapper getResult() {
        return this.result;
    }
}
