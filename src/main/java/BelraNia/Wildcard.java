package BelraNia;

/**
 * The select item * or table.*: all columns, of every table or of the one named.
 */
public class Wildcard extends ColumnRef {
    public Wildcard(TableReference table) {
        super(table, "*");
    }
}
