package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * One &lt;sync&gt; block of an updategram: the tables it changes, in order; table is the one being
 * read.
 */
public class SyncBlock {
    public SyncTable table;
    public List<SyncTable> tables = new ArrayList<SyncTable>();

    /** Starts a new table of this block. */
    public SyncTable createTable() {
        SyncTable t = new SyncTable();
        tables.add(t);
        return t;
    }
}
