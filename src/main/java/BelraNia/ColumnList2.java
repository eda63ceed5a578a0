package BelraNia;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ordered list of parts of a SQL statement (columns, tables, values, group and order items).
 */
public class ColumnList2<T> extends ArrayList<T> {
    public ColumnList2() {
        super();
    }

    public ColumnList2(Collection<? extends T> items) {
        super(items);
    }
}
