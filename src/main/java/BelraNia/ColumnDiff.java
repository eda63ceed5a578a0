package BelraNia;

/**
 * How a source column differs from the column of the same name in the cache: flag 1 size,
 * 2 data type, 4 name.
 */
class ColumnDiff {
    public final TableInfo source;
    public final TableInfo cached;
    public final int flags;

    public ColumnDiff(TableInfo source, TableInfo cached, int flags) {
        this.source = source;
        this.cached = cached;
        this.flags = flags;
    }

    public boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }
}
