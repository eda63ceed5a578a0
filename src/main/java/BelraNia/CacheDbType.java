package BelraNia;

/**
 * The kind of database the cache is kept in (the CacheDbType setting).
 */
public enum CacheDbType {
  Generic,
  MySQL,
  SQLServer,
  Derby,
  Oracle,
  PostgreSQL
}
