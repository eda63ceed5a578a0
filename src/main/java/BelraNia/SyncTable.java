package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of an updategram block: its name, the values before and after the change, and
 * whether the after values are to be inserted when no row matches (upsert).
 */
public class SyncTable {
    public String name = "";
    public boolean upsert;
    public List<NameValue> beforeValues = new ArrayList<NameValue>();
    public List<NameValue> afterValues = new ArrayList<NameValue>();
}
