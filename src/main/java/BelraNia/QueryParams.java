package BelraNia;

import java.util.ArrayList;

/**
 * The parameters of a query, in the order of their markers.
 */
public class QueryParams extends ArrayList<TypedValue2> {
    public QueryParams() {
        super();
    }
}
