package BelraNia;

/**
 * Settings of a cache database.
 */
public class CacheSettings {
    /** The DDL statements allowed on the cache (CREATE, DROP, ALTER, comma separated); null allows all. */
    public String ddlOperations;
}
