package BelraNia;

/**
 * The kinds and states of the metadata cache, as CachingMetaData declares them (its nested
 * MetadataObjectType and CacheCompleteness). MetadataCache2 imports them from here while
 * CachingMetaData is not in the build.
 */
public final class CacheTypes {

  private CacheTypes() {
  }

  /** How much of a list is cached: nothing yet, only some names, or the whole list. */
  public enum CacheCompleteness {
    Empty,
    Partial,
    Full
  }

  /** The kinds of metadata objects the caches hold. */
  public enum MetadataObjectType {
    Catalogs,
    Schemas,
    Tables,
    Views,
    Procedures,
    Columns,
    Indexes,
    SpParameters
  }
}
