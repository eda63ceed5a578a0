package BelraNia;

/**
 * How rows are written into a cache table. Bit sets select the work: operations (1 schema,
 * 2 write rows with an action, 4 bulk insert), schema options (1 replace the table, 2 add columns,
 * 4 drop columns, 8 rename columns, 16 resize columns, 32 report type changes) and cleanup options
 * (1 truncate before writing). A negative batch size means batchCount batches of 500 rows.
 */
public class CacheOptions implements Cloneable {
    public int operations = 1 | 2;
    public int schemaOptions;
    public int cleanupOptions;
    public int stage = 2;
    public boolean keepState;
    public int actionOverride;
    public int backupMode;
    public boolean ignoreCase = true;
    public boolean useTransaction;
    public int batchSize = -1;
    public int batchCount = 4;

    public boolean hasOperation(int flag) {
        return (this.operations & flag) != 0;
    }

    public boolean hasSchemaOption(int flag) {
        return (this.schemaOptions & flag) != 0;
    }

    public boolean hasCleanupOption(int flag) {
        return (this.cleanupOptions & flag) != 0;
    }

    @Override
    public CacheOptions clone() {
        try {
            return (CacheOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
